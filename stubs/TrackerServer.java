/*
 * Stand-in for the tracker server (the event tracker's ad service, which cannot be had here).
 * A JDK HttpServer on 127.0.0.1 that takes GET and POST on /event, /purchase and /install, reads the
 * query string and a form body (repeated keys kept, query first), keeps and prints each request and
 * answers 200 "OK". The tracker is pointed at it with -Dcauly.tracker.url=http://127.0.0.1:<port>.
 * Tests start it in-process; alone: java -cp <test classes> com.fsn.cauly.stubs.TrackerServer [port]
 */
package com.fsn.cauly.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerServer {

	/** One request as it arrived. */
	public static final class Hit {
		public final String method;
		public final String path;
		public final Map<String, List<String>> params = new LinkedHashMap<>();

		Hit(String method, String path) {
			this.method = method;
			this.path = path;
		}

		/** The first value of key, or null. */
		public String get(String key) {
			List<String> values = params.get(key);
			return values == null ? null : values.get(0);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	public final List<Hit> hits = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public TrackerServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		for (String path : new String[] {"/event", "/purchase", "/install"}) {
			server.createContext(path, this::handle);
		}
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		Hit hit = new Hit(method, exchange.getRequestURI().getPath());
		parse(hit, exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(hit, body);
		}
		boolean known = method.equals("GET") || method.equals("POST");
		if (known) {
			hits.add(hit);
		}
		System.out.println("TrackerServer: " + hit);
		byte[] answer = (known ? "OK" : "method not allowed").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(known ? 200 : 405, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static void parse(Hit hit, String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			hit.params.computeIfAbsent(decode(key), k -> new ArrayList<>()).add(decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // not valid percent-encoding: kept as it came
		}
	}

	public static void main(String[] args) throws IOException {
		TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("TrackerServer listening on " + server.url());
	}
}
