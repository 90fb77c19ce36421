/*
 * Stand-in for the web endpoint of the Web connection type (the server side that runs the app's
 * SQL on the web database; it is not part of this repo). A small HTTP server that takes the POST
 * requests of com.dalvevex.arbsqlserver.ArbSQLClient, runs them on MariaDB through JDBC and
 * answers in the line format ArbSQLClient describes (query results in ArbCursor's text).
 * Run: java com.dalvevex.webstub.WebSQLStub PORT JDBC_BASE, e.g. 8099 jdbc:mariadb://127.0.0.1:3306/
 * The database, user and password of each request come from the app's connection.
 */
package com.dalvevex.webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class WebSQLStub {
	private static final long idleSession = 30 * 60 * 1000;

	private static class Session {
		Connection con;
		int depth = 0;
		long last;
	}

	private final String jdbcBase;
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	private WebSQLStub(String jdbcBase) {
		this.jdbcBase = jdbcBase;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1]);
	}

	public static HttpServer start(int port, String jdbcBase) throws Exception {
		final WebSQLStub stub = new WebSQLStub(jdbcBase);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> stub.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) {
		String answer;
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
			Session s = getSession(form);
			synchronized (s) {
				answer = join(new String[] {"OK", run(s, split(form.get("request")))});
			}
		} catch (Exception e) {
			answer = join(new String[] {"ER", String.valueOf(e.getMessage())});
		}
		try {
			byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized Session getSession(Map<String, String> form) throws Exception {
		long now = System.currentTimeMillis();
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
			Session s = it.next();
			if (now - s.last > idleSession) {
				s.con.close();
				it.remove();
			}
		}
		String key = form.get("session") + "/" + form.get("database") + "/" + form.get("username");
		Session s = sessions.get(key);
		if (s == null || !s.con.isValid(5)) {
			Properties info = new Properties();
			info.setProperty("user", form.get("username"));
			info.setProperty("password", form.get("password"));
			s = new Session();
			s.con = new org.mariadb.jdbc.Driver().connect(jdbcBase + form.get("database"), info);
			sessions.put(key, s);
		}
		s.last = now;
		return s;
	}

	private String run(Session s, String[] f) throws Exception {
		switch (f[0]) {
			case "Q":
			case "E":
				PreparedStatement ps = s.con.prepareStatement(f[1]);
				try {
					for (int i = 2; i < f.length; i++) {
						String v = f[i].substring(1);
						switch (f[i].charAt(0)) {
							case 'N': ps.setObject(i - 1, null); break;
							case 'L': ps.setLong(i - 1, Long.parseLong(v)); break;
							case 'D': ps.setDouble(i - 1, Double.parseDouble(v)); break;
							default: ps.setString(i - 1, v);
						}
					}
					if (f[0].equals("E")) {
						ps.execute();
						return "";
					}
					return getText(ps.executeQuery());
				} finally {
					ps.close();
				}
			case "B":
				if (s.depth++ == 0) s.con.setAutoCommit(false);
				return "";
			case "C":
				if (s.depth > 0 && --s.depth == 0) {
					s.con.commit();
					s.con.setAutoCommit(true);
				}
				return "";
			case "R":
				if (s.depth > 0) {
					s.depth = 0;
					s.con.rollback();
					s.con.setAutoCommit(true);
				}
				return "";
			case "O":
				// No app runs behind the web database to answer operations.
				return "err@r";
			default:
				return "";
		}
	}

	/**
	 * ArbCursor's text: column names, then the rows; each field ends with ',', each row with ';'.
	 */
	private static String getText(ResultSet rs) throws Exception {
		StringBuilder b = new StringBuilder();
		int n = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= n; i++)
			b.append(rs.getMetaData().getColumnLabel(i)).append(',');
		b.append(';');
		while (rs.next()) {
			for (int i = 1; i <= n; i++)
				b.append(currectString(rs.getString(i))).append(',');
			b.append(';');
		}
		return b.toString();
	}

	/**
	 * As ArbSQLGlobal.currectString: the separators and line breaks behind a backslash code.
	 */
	private static String currectString(String s) {
		if (s == null) return "";
		return s.replace("\\", "\\\\").replace(",", "\\c").replace(";", "\\s")
				.replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String join(String[] fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) b.append('\t');
			b.append(fields[i].replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
		}
		return b.toString();
	}

	private static String[] split(String line) {
		String[] fields = line.split("\t", -1);
		for (int i = 0; i < fields.length; i++) {
			StringBuilder b = new StringBuilder();
			String f = fields[i];
			for (int k = 0; k < f.length(); k++) {
				char c = f.charAt(k);
				if (c == '\\' && k + 1 < f.length()) {
					c = f.charAt(++k);
					if (c == 't') c = '\t';
					else if (c == 'n') c = '\n';
					else if (c == 'r') c = '\r';
				}
				b.append(c);
			}
			fields[i] = b.toString();
		}
		return fields;
	}
}
