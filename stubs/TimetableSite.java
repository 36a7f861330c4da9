/*
 * Stand-in for the timetable sites that the app reads (http://www.prayer-times.example/ for the
 * main screen, http://www.mosque.example/ for the widget), which cannot be reached here.
 * It is a small HTTP server (the JDK's com.sun.net.httpserver) that answers both hosts with the
 * page that getFromSite parses: an element of class prayers-list with one li a prayer, each with
 * span class="date" (begins) and span class="jammah-date" (jamaah). The times come from a
 * timetable file, read again at each request, one prayer a line: "name, begins, jamaah".
 *
 * Run alone:  java stubs/TimetableSite.java stubs/timetable.txt 8080
 * The app's URLs stay as they are: a JVM started with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8080 sends its requests for both hosts here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public final class TimetableSite {
	/** The hosts whose URLs the app names. */
	static final List<String> HOSTS = Arrays.asList("www.prayer-times.example", "www.mosque.example");

	private final HttpServer server;
	private final Path timetable;

	/** Starts serving timetable on 127.0.0.1:port; port 0 takes a free one. */
	public TimetableSite(Path timetable, int port) throws IOException {
		this.timetable = timetable;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		// Through a proxy the request line holds the whole URL; asked directly, the Host header.
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		int status = 200;
		String body;
		if (!HOSTS.contains(host)) {
			status = 404;
			body = "<html><body>No such site: " + escape(host) + "</body></html>";
		} else {
			body = page(Files.readAllLines(timetable, StandardCharsets.UTF_8));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The timetable page for the lines of a timetable file; blank lines and # comments are skipped. */
	static String page(List<String> lines) {
		StringBuilder html = new StringBuilder("<html><head><title>Prayer Times</title></head><body>\n");
		html.append("<ul class=\"prayers-list\">\n");
		for (String line : lines) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			String[] cells = line.split(",", 3);
			String jamaah = cells.length > 2 ? cells[2].trim() : "";
			html.append("<li><span class=\"name\">").append(escape(cells[0].trim())).append("</span> ")
				.append("<span class=\"date\">").append(escape(cells.length > 1 ? cells[1].trim() : ""))
				.append("</span> <span class=\"jammah-date\">").append(escape(jamaah)).append("</span></li>\n");
		}
		return html.append("</ul>\n</body></html>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java stubs/TimetableSite.java TIMETABLE_FILE [PORT]");
			System.exit(2);
		}
		TimetableSite site = new TimetableSite(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " for " + HOSTS + " on 127.0.0.1:" + site.port());
	}
}
