/*
 * Stand-in for the game's vote server (an outside server that can't be had). It answers
 * GET /vote?id=<hashed device id>&file=<picture>: it records the vote and answers the number of
 * votes that picture has, or -1 when id or file is missing.
 * Start: java stubs/vote-server/voteserver/VoteServer.java [port]   (port 8765 by default, as R.string.vote says)
 */
package voteserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VoteServer {

	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		new VoteServer().start(port);
		System.out.println("vote server on port " + port);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/vote", exchange -> {
			byte[] body = vote(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int votes(String file) {
		return votes.getOrDefault(file, 0);
	}

	private synchronized String vote(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String id = params.get("id"), file = params.get("file");
		if (id == null || id.isEmpty() || file == null || file.isEmpty()) return "-1";
		votes.merge(file, 1, Integer::sum);
		return String.valueOf(votes.get(file));
	}
}
