/*
 * Runs an HTTP server on a free loopback port for the tests. Each request is first recorded into
 * requests. It then goes by exact path to a handler registered through page or handle, or gets a
 * 404 page. Handlers and the request log are concurrent collections, because the server's thread
 * writes them while the test thread reads them. last polls the log so a test can wait for a
 * request the browser sends in the background. close stops the server with no delay.
 */
package com.quavatec;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web server on 127.0.0.1 for the tests: serves the pages put into it and records every request.
 */
public class TestServer implements AutoCloseable {
	public static class Request {
		public String method, path, query, body;
		public Headers headers;
	}

	final HttpServer server;
	final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
	public final List<Request> requests = new CopyOnWriteArrayList<>();

	public TestServer() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.query = ex.getRequestURI().getRawQuery();
		r.headers = ex.getRequestHeaders();
		// The body is read in full before dispatch. ISO-8859-1 maps each byte to one char, so any
		// byte sequence is kept as text.
		r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		requests.add(r);
		HttpHandler h = handlers.get(r.path);
		if (h == null) {
			reply(ex, 404, "text/html", "<h1>Not found</h1>");
		} else {
			h.handle(ex);
		}
	}

	public static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		// The length sent is the byte count of the UTF-8 encoding, not the char count: for "é" it
		// is 2, not 1.
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Serves an HTML page (UTF-8) at the path. */
	public TestServer page(String path, String html) {
		return handle(path, ex -> reply(ex, 200, "text/html; charset=utf-8", html));
	}

	public TestServer handle(String path, HttpHandler handler) {
		handlers.put(path, handler);
		return this;
	}

	public URL url(String path) throws IOException {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/** The last request for the path, waiting for it up to ten seconds; null if none came. */
	public Request last(String path) throws InterruptedException {
		// 200 rounds of 50 ms make the ten-second wait. The log is scanned from its end, so the
		// newest matching request wins.
		for (int i = 0; i < 200; i++) {
			for (int j = requests.size() - 1; j >= 0; j--) {
				if (requests.get(j).path.equals(path)) {
					return requests.get(j);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	public int count(String path) {
		return (int) requests.stream().filter(r -> r.path.equals(path)).count();
	}

	public void close() {
		server.stop(0);
	}
}
