// Stands in for the app's own servers (ad configuration, feedback, disk-scan whitelist) on this
// machine. Not part of the app: run it with  java stubs/server/AppServer.java [port] [--no-ad]
// (port 8765 by default, the one the manifest's meta-data URLs name). Listens on 127.0.0.1 only.
//   /ad        (GET or POST) JSON array of {keycode, usefull, uri}: 0 the start ad (usefull false
//              with --no-ad), 1 the book city's home page, 2 the book city's ad.
//   /page/NAME the HTML pages those entries point at.
//   /feedback  POST: records the form (and prints it) and answers "OK";
//              GET: the recorded forms, one per line.
//   /whitelist (GET or POST) the disk-scan whitelist, folder names joined by '|'.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AppServer {
	static final String WHITELIST = "MyBooks|Novels/txt";
	static final List<String> feedbacks = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = 8765;
		boolean noAd = false;
		for (String arg : args) {
			if (arg.equals("--no-ad")) noAd = true;
			else port = Integer.parseInt(arg);
		}
		final boolean startAd = !noAd;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ad", ex -> {
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/page/";
			send(ex, "application/json", "[" + entry("start_ad", startAd, base + "start_ad") + ","
					+ entry("bookcity_home", true, base + "bookcity") + ","
					+ entry("bookcity_ad", true, base + "bookcity_ad") + "]");
		});
		server.createContext("/page/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/page/".length());
			send(ex, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
					+ name + "</title></head><body><h2>xxReader " + name + "</h2></body></html>");
		});
		server.createContext("/feedback", ex -> {
			if ("POST".equals(ex.getRequestMethod())) {
				String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8), "UTF-8").replace('\n', ' ');
				feedbacks.add(form);
				System.out.println("feedback: " + form);
				send(ex, "text/plain; charset=UTF-8", "OK");
			} else {
				send(ex, "text/plain; charset=UTF-8", String.join("\n", feedbacks));
			}
		});
		server.createContext("/whitelist", ex -> send(ex, "text/plain; charset=UTF-8", WHITELIST));
		server.start();
		System.out.println("AppServer listening on http://127.0.0.1:" + port + (noAd ? " (no start ad)" : ""));
	}

	static String entry(String keycode, boolean usefull, String uri) {
		return "{\"keycode\":\"" + keycode + "\",\"usefull\":" + usefull + ",\"uri\":\"" + uri + "\"}";
	}

	static void send(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
