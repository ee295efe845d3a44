package scoreserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the game's score server, which can't be had: a small HTTP server on the loopback
 * address that keeps one highscore table per game in memory. Each POST carries the game's name,
 * version, platform and its tables of A and B, one line each ("name=score;" per entry); the server
 * merges them into its own tables, best first and cut to the game's table size, and answers the
 * merged tables of A and B, one line each.
 *
 * Usage: java scoreserver.ScoreServer PORT
 */
public class ScoreServer implements Runnable {
	// The size of the game's tables (HighScoreScreen.TABLE_SIZE)
	private static final int TABLE_SIZE = 8;
	private static final String[] GAMES = {"A", "B"};
	private final ServerSocket socket;
	private final Hashtable tables = new Hashtable();

	public ScoreServer(int port) throws Exception {
		socket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		for (int i = 0; i < GAMES.length; i++)
			tables.put(GAMES[i], new Vector());
	}

	public static void main(String[] args) throws Exception {
		ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
		System.out.println("Score server listening on 127.0.0.1:" + server.socket.getLocalPort());
		server.run();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws Exception {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				try {
					handle(client);
				} finally {
					client.close();
				}
			} catch (Exception e) {
				if (!socket.isClosed())
					System.out.println("Score server: " + e);
			}
		}
	}

	private void handle(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		String requestLine = in.readLine();
		int length = 0;
		String header;
		while ((header = in.readLine()) != null && header.length() > 0) {
			if (header.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(header.substring(15).trim());
		}
		char[] body = new char[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0)
				break;
			read += n;
		}
		String[] lines = new String(body, 0, read).split("\n", -1);
		String status = "200 OK";
		String answer;
		if (requestLine == null || !requestLine.startsWith("POST ") || lines.length < 5) {
			status = "400 Bad Request";
			answer = "expected a POST of name, version, platform and the tables of A and B\n";
		} else {
			System.out.println("Score server: " + lines[0] + " " + lines[1] + " on " + lines[2]);
			answer = "";
			for (int i = 0; i < GAMES.length; i++)
				answer += merge(GAMES[i], lines[3 + i]) + "\n";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}

	/**
	 * Adds the entries the client sent that the table lacks, keeps the best and answers the table.
	 */
	synchronized String merge(String game, String sent) {
		Vector table = (Vector) tables.get(game);
		String[] entries = sent.split(";");
		for (int i = 0; i < entries.length; i++) {
			String entry = entries[i];
			if (entry.indexOf('=') < 0 || table.contains(entry))
				continue;
			int score = scoreOf(entry);
			int at = 0;
			while (at < table.size() && scoreOf((String) table.elementAt(at)) >= score)
				at++;
			table.insertElementAt(entry, at);
		}
		if (table.size() > TABLE_SIZE)
			table.setSize(TABLE_SIZE);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < table.size(); i++)
			text.append(table.elementAt(i)).append(';');
		return text.toString();
	}

	private static int scoreOf(String entry) {
		return Integer.parseInt(entry.substring(entry.lastIndexOf('=') + 1));
	}
}
