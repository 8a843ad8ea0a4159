package com.api.BetStrat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

/**
 * Plays scrapper-service and the Telegram Bot API on 127.0.0.1:8000 for the tests: scrapper-service
 * answers with answer(path, body), and each Telegram text is recorded.
 */
public class StandInServer {

	/**
	 * An empty answer is read by ScrappingService as blank, i.e. no result.
	 */
	public static volatile BiFunction<String, String, String> answer = (path, body) -> "";

	// each request as "path body"
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	public static final List<String> telegramTexts = new CopyOnWriteArrayList<>();

	static {
		try {
			// Bound once per JVM in this static block, so all test classes share one server and
			// port 8000 must be free.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(path + " " + body);
				String reply = "{\"ok\":true}";
				if (path.endsWith("/sendMessage")) {
					// Takes everything after "text=", so text must be the last form field, as
					// sendToTelegram sends it.
					telegramTexts.add(URLDecoder.decode(body.substring(body.indexOf("text=") + 5), StandardCharsets.UTF_8));
				} else {
					reply = answer.apply(path, body);
				}
				byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
				// -1 tells HttpServer there is no body. A length of 0 would mean chunked.
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Starts the server once, before the application context, and forgets earlier requests.
	 */
	public static void reset() {
		answer = (path, body) -> "";
		requests.clear();
		telegramTexts.clear();
	}
}
