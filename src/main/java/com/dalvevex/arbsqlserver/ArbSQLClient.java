/*
 * Turns each call into one escaped, tab-separated line and sends it over a kept-open socket or a
 * new HTTP POST. The answer line comes back as a payload or an exception. send and close are
 * synchronized, so requests on one socket never interleave their lines. The socket opens on the
 * first request and is dropped on any failure, so the next request reconnects. toParam, fromParam,
 * join and split hold the line encoding.
 */
package com.dalvevex.arbsqlserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to an ArbSQLServer on another device (ClientSQL: a TCP socket to server:port) or
 * to the web endpoint of a Web connection (an HTTP POST to the URL in server).
 *
 * Protocol, one line each way, UTF-8: fields separated by a tab, each field with '\' '\t' '\n'
 * '\r' written as "\\" "\t" "\n" "\r". A request is "command, sql, parameters...":
 * P ping, Q query, E execute, B/C/R begin/commit/rollback a transaction, O operation (sql holds
 * the GUID, the one parameter the operation). A parameter is its type letter and its text:
 * N null, L integer, D real, S text. The answer is "OK, payload" or "ER, message"; a query's
 * payload is ArbCursor's text with ArbSQLGlobal.currectString on each value.
 * The Web endpoint takes the form fields database, username, password, session (one per
 * connection, so a transaction spans requests) and request (the line), and answers the line.
 */
public class ArbSQLClient {
	/**
	 * Set while a full sync runs: requests then wait for their answer without a time limit.
	 */
	public static boolean isBigSync = false;

	private final ArbSQLClass.TConnection connection;
	private final String password;
	/**
	 * One GUID per client object, sent with every Web request so the endpoint can keep a
	 * transaction across requests.
	 */
	private final String session = ArbSQLGlobal.newGuid();
	private Socket socket = null;
	private BufferedReader reader;
	private Writer writer;

	ArbSQLClient(ArbSQLClass.TConnection connection, String password) {
		this.connection = connection;
		this.password = password;
	}

	synchronized String send(String command, String sql, Object[] params) throws Exception {
		int n = (params == null) ? 0 : params.length;
		String[] fields = new String[n + 2];
		fields[0] = command;
		fields[1] = sql;
		for (int i = 0; i < n; i++)
			fields[i + 2] = toParam(params[i]);
		String line = join(fields);
		String answer = (connection.type == ArbSQLClass.TypeSQL.Web) ? post(line) : request(line);
		// A closed socket or an empty HTTP body gives no line, and that is an error, never an
		// empty result.
		if (answer == null) throw new java.io.IOException("no answer from " + connection.server);
		String[] res = split(answer);
		String payload = (res.length > 1) ? res[1] : "";
		// Anything but OK, ER included, becomes an SQLException with the payload as its message.
		if (!res[0].equals("OK")) throw new android.database.SQLException(payload);
		return payload;
	}

	private String request(String line) throws Exception {
		try {
			if (socket == null) {
				socket = new Socket();
				// Waits at most 10 seconds to connect; the reader and writer are made once and
				// reused for every later line.
				socket.connect(new InetSocketAddress(connection.server, connection.port), 10000);
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			}
			// 0 means no read timeout, so a long sync can wait as long as the server needs.
			socket.setSoTimeout(isBigSync ? 0 : 60000);
			writer.write(line + "\n");
			writer.flush();
			String answer = reader.readLine();
			// A null line means the server closed the socket; closing here makes the next request
			// reconnect.
			if (answer == null) close();
			return answer;
		} catch (Exception e) {
			// Any failure drops the socket, so a half-read answer is never paired with the next
			// request.
			close();
			throw e;
		}
	}

	private String post(String line) throws Exception {
		String url = connection.server.startsWith("http") ? connection.server : "http://" + connection.server;
		String body = "database=" + URLEncoder.encode(connection.database, "UTF-8")
				+ "&username=" + URLEncoder.encode(connection.username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8")
				+ "&session=" + session
				+ "&request=" + URLEncoder.encode(line, "UTF-8");
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		try {
			http.setConnectTimeout(10000);
			http.setReadTimeout(isBigSync ? 0 : 60000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8));
			try {
				// The endpoint answers with one line in the same format as the socket server.
				return in.readLine();
			} finally {
				in.close();
			}
		} finally {
			http.disconnect();
		}
	}

	synchronized void close() {
		try {
			if (socket != null) socket.close();
		} catch (Exception e) {
			ArbSQLGlobal.addError("ArbSQLClient close", e);
		}
		// Set to null even after a failed close, so request always opens a new socket next time.
		socket = null;
	}

	static String toParam(Object p) {
		if (p == null) return "N";
		if (p instanceof Long) return "L" + p;
		// Long 5 gives "L5" and Double 2.5 gives "D2.5"; anything else, Integer included, goes as
		// text, so Integer 7 becomes "S7".
		if (p instanceof Double) return "D" + p;
		return "S" + ArbDbSQL.text(p);
	}

	static Object fromParam(String s) {
		String v = s.substring(1);
		switch (s.charAt(0)) {
			case 'N': return null;
			case 'L': return Long.valueOf(v);
			case 'D': return Double.valueOf(v);
			// Any letter other than N, L and D gives the rest as text, which covers S.
			default: return v;
		}
	}

	static String join(String[] fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) b.append('\t');
			String f = fields[i];
			for (int k = 0; k < f.length(); k++) {
				char c = f.charAt(k);
				// A backslash is doubled first, so a backslash followed by t in the data stays
				// distinct from an escaped tab.
				if (c == '\\') b.append("\\\\");
				else if (c == '\t') b.append("\\t");
				else if (c == '\n') b.append("\\n");
				else if (c == '\r') b.append("\\r");
				else b.append(c);
			}
		}
		return b.toString();
	}

	static String[] split(String line) {
		// The -1 limit keeps trailing empty fields, such as an empty payload after "OK" and a tab.
		String[] fields = line.split("\t", -1);
		for (int i = 0; i < fields.length; i++) {
			String f = fields[i];
			// A field without a backslash needs no unescaping and stays as it is.
			if (f.indexOf('\\') < 0) continue;
			StringBuilder b = new StringBuilder(f.length());
			for (int k = 0; k < f.length(); k++) {
				char c = f.charAt(k);
				// A backslash before any other character gives that character, so two backslashes
				// give one; a lone backslash at the end is kept.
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
