package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the online dictionary server that the app reads, which can't be had here.
 * Every answer is computed from a word list of "word=meaning" lines (stubs/words.txt):
 *   GET /define?word=W  the word's definition as HTML, or 404 when the list doesn't hold the word;
 *   GET /quiz           "word|meaning|meaning|meaning|meaning|letter": a random word, its meaning and
 *                       three other words' meanings in random order, and the letter (a to d) of its own.
 * Run from the project's root: java stubs/DictionaryServer.java [port] [word list]
 * (defaults 8642 and stubs/words.txt; the app's setting R.string.dictionary_server names the port).
 */
public class DictionaryServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port, Paths.get(args.length > 1 ? args[1] : "stubs/words.txt"));
		System.out.println("Dictionary stand-in listening on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port, Path wordList) throws IOException {
		final Map<String, String> meanings = new LinkedHashMap<>();
		for (String line : Files.readAllLines(wordList, UTF_8)) {
			int split = line.indexOf('=');
			if (split > 0) {
				meanings.put(line.substring(0, split).trim().toLowerCase(Locale.ROOT), line.substring(split + 1).trim());
			}
		}
		final List<String> words = new ArrayList<>(meanings.keySet());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/define", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String word = URLDecoder.decode(query == null ? "" : query.replaceFirst("^word=", ""), UTF_8);
			String meaning = meanings.get(word.toLowerCase(Locale.ROOT));
			if (meaning == null) {
				reply(exchange, 404, "Unknown word");
			} else {
				reply(exchange, 200, "<b>" + word + "</b><br>" + meaning);
			}
		});
		server.createContext("/quiz", exchange -> {
			Collections.shuffle(words);
			List<String> options = new ArrayList<>(words.subList(0, 4));
			String word = options.get(0);
			Collections.shuffle(options);
			StringBuilder question = new StringBuilder(word);
			for (String option : options) {
				question.append('|').append(meanings.get(option));
			}
			question.append('|').append((char) ('a' + options.indexOf(word)));
			reply(exchange, 200, question.toString());
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
