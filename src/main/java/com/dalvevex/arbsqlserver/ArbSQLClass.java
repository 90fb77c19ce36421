/*
 * Holds the engine enum and two small records: ArbDbSQL and ArbSQLClient open connections from
 * TConnection, and ClientSQL records one accepted socket.
 */
package com.dalvevex.arbsqlserver;

import java.net.Socket;

/**
 * Types shared by the database layer: the engine of a connection, the settings a connection is
 * opened with, and the server's record of a connected client.
 */
public class ArbSQLClass {

	public enum TypeSQL {
		SQLite2, MySQL, MSSQL, Web, ClientSQL
	}

	/**
	 * Settings of one company database as the user entered them. The password is kept in the
	 * encrypted form the db table stores. A local SQLite database has no typed name: its file name
	 * comes from the connection index, "Data" for the first entry and "Data" plus the index after it.
	 */
	public static class TConnection {
		public TypeSQL type = TypeSQL.SQLite2;
		/**
		 * The host for JDBC and ClientSQL, and the URL for Web.
		 */
		public String server = "";
		public String database;
		public String username = "";
		public String password = "";
		public String text = "";
		/**
		 * Only the ClientSQL socket uses it, since JDBC servers carry their port inside server.
		 */
		public int port = 0;

		public TConnection(int index) {
			// Index 2 gives "Data2".
			database = (index == 0) ? "Data" : "Data" + Integer.toString(index);
		}

		public boolean isClientSQL() {
			return type == TypeSQL.ClientSQL;
		}
	}

	/**
	 * One device connected to an ArbSQLServer, shown by its address and remote port.
	 */
	public static class ClientSQL {
		public String ip = "";
		public int port = 0;
		/**
		 * The address and port fields are read from this socket once, when the record is made.
		 */
		Socket socket;

		ClientSQL(Socket socket) {
			this.socket = socket;
			ip = socket.getInetAddress().getHostAddress();
			port = socket.getPort();
		}
	}
}
