/*
 * Runs a line-based TCP server over the local database. start spawns a listener thread. The
 * listener hands every accepted socket to serve on its own thread. serve reads one request per
 * line, turns it into a database call through answer and writes back exactly one reply line. The
 * client array is shared by all these threads and is only replaced under this object's lock. close
 * sets isClosed first, so the exceptions caused by closing the sockets are not logged as errors.
 */
package com.dalvevex.arbsqlserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Serves this device's database to other devices: once started it listens on the given port,
 * answers each connected ArbSQLClient in a thread of its own (the protocol is described in
 * ArbSQLClient) and keeps the list of connected clients. A transaction that a client leaves open when it goes is
 * rolled back.
 */
public class ArbSQLServer {
	/**
	 * Each connect and disconnect replaces the array with a new copy under the lock instead of
	 * editing it. A thread still holding the old array therefore never sees it change.
	 */
	public ArbSQLClass.ClientSQL[] client = new ArbSQLClass.ClientSQL[0];

	private final ArbDbSQL db;
	private final int port;
	private ServerSocket server = null;
	private boolean isClosed = false;

	public ArbSQLServer(int port, ArbDbSQL db) {
		this.port = port;
		this.db = db;
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				listen();
			}
		}).start();
	}

	private void listen() {
		try {
			// isClosed is checked under the same lock that close uses to set it. This way a close
			// that came before this thread started means no socket is ever opened.
			synchronized (this) {
				if (isClosed) return;
				server = new ServerSocket(port);
			}
			ArbSQLGlobal.addMes("ArbSQLServer: port " + Integer.toString(port));
			// accept blocks until a client connects. When close shuts the server socket, accept
			// throws, which ends the loop through the catch below.
			while (true) {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (Exception e) {
			if (!isClosed) ArbSQLGlobal.addError("ArbSQLServer", e);
		}
	}

	private void serve(Socket socket) {
		ArbSQLClass.ClientSQL c = new ArbSQLClass.ClientSQL(socket);
		// This flag is true while this connection has begun a transaction and not yet committed or
		// rolled it back. The finally block uses it to roll back a transaction left open.
		boolean isTransaction = false;
		synchronized (this) {
			client = Arrays.copyOf(client, client.length + 1);
			client[client.length - 1] = c;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = ArbSQLClient.split(line);
				// The flag is updated before the command runs: B sets it, and C or R clears it.
				if (f[0].equals("B")) isTransaction = true;
				else if (f[0].equals("C") || f[0].equals("R")) isTransaction = false;
				writer.write(answer(f) + "\n");
				writer.flush();
			}
		} catch (Exception e) {
			if (!isClosed) ArbSQLGlobal.addMes("ArbSQLServer: " + c.ip + " " + e.getMessage());
		} finally {
			// The rollback comes before the socket close and before the removal from the list, so
			// the database is settled even when reading failed.
			if (isTransaction) db.transactionRollback();
			try {
				socket.close();
			} catch (Exception e) {
				ArbSQLGlobal.addError("ArbSQLServer", e);
			}
			synchronized (this) {
				// The new array is one shorter. c was added exactly once by this method, so
				// exactly one entry is dropped.
				ArbSQLClass.ClientSQL[] rest = new ArbSQLClass.ClientSQL[client.length - 1];
				int i = 0;
				for (ArbSQLClass.ClientSQL x : client)
					if (x != c) rest[i++] = x;
				client = rest;
			}
		}
	}

	private String answer(String[] f) {
		try {
			// Field 0 is the command and field 1 the SQL text or operation name; the remaining
			// fields are parameters decoded by fromParam. A request with only one field makes the
			// size negative, which throws and ends in the ER reply.
			Object[] params = new Object[f.length - 2];
			for (int i = 0; i < params.length; i++)
				params[i] = ArbSQLClient.fromParam(f[i + 2]);
			String payload = "";
			switch (f[0]) {
				case "Q": payload = getText(db.query(f[1], params)); break;
				case "E": db.executeStatement(f[1], params); break;
				case "B": db.transactionBegin(); break;
				case "C": db.transactionSuccess(); break;
				case "R": db.transactionRollback(); break;
				// The operation takes its argument from the first parameter, cast to String.
				case "O": payload = db.getOperation(f[1], (String) params[0]); break;
			}
			// Every reply has two fields. The payload is empty except for Q and O, and an unknown
			// command still answers OK with an empty payload.
			return ArbSQLClient.join(new String[] {"OK", payload});
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			return ArbSQLClient.join(new String[] {"ER", String.valueOf(e.getMessage())});
		}
	}

	/**
	 * ArbCursor's text: the column names, then each row, every field followed by ',' and every
	 * row by ';'.
	 */
	static String getText(ArbDbCursor cur) {
		try {
			StringBuilder b = new StringBuilder();
			int n = cur.getColumnCount();
			for (int i = 0; i < n; i++)
				b.append(cur.getColumnName(i)).append(',');
			// For example, columns a and b with one row 1, x give "a,b,;1,x,;". Values are escaped
			// with currectString, so a comma inside a value cannot break the layout.
			b.append(';');
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				for (int i = 0; i < n; i++)
					b.append(ArbSQLGlobal.currectString(cur.getValue(i))).append(',');
				b.append(';');
			}
			return b.toString();
		} finally {
			// The cursor is closed even when reading a value throws.
			cur.close();
		}
	}

	public void close() {
		synchronized (this) {
			// The flag is set under the lock before any socket is closed, so the exceptions this
			// causes in the listener and client threads are not reported.
			isClosed = true;
		}
		try {
			if (server != null) server.close();
			for (ArbSQLClass.ClientSQL c : client)
				c.socket.close();
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbSQLServer close", e);
		}
	}
}
