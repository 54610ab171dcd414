// Stands in for the app's own servers (ad configuration, feedback, disk-scan whitelist) on this
// machine. Not part of the app: run it with  java stubs/server/AppServer.java [port] [--no-ad] [feedback-file]
// (port 8765 by default, the one the manifest's meta-data URLs name). Listens on 127.0.0.1 only.
//   /ad        (GET or POST) JSON array of {keycode, usefull, uri}: 0 the start ad (usefull false
//              with --no-ad), 1 the book city's home page, 2 the book city's ad.
//   /page/NAME the HTML pages those entries point at.
//   /feedback  POST: records the form (stdout, the feedback file if given) and answers "OK";
//              GET: the recorded forms, one per line.
//   /whitelist (GET or POST) the disk-scan whitelist, folder names joined by '|'.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
	static final String WHITELIST = "MyBooks|Novels/txt";
	static final List<String> feedbacks = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = 8765;
		boolean noAd = false;
		String feedbackFile = null;
		for (String arg : args) {
			if (arg.matches("\\d+")) port = Integer.parseInt(arg);
			else if (arg.equals("--no-ad")) noAd = true;
			else feedbackFile = arg;
		}
		final boolean startAd = !noAd;
		final String logFile = feedbackFile;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ad", ex -> {
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/page/";
			ex.getRequestBody().readAllBytes();
			send(ex, 200, "application/json", "[" + entry("start_ad", startAd, base + "start_ad") + ","
					+ entry("bookcity_home", true, base + "bookcity") + ","
					+ entry("bookcity_ad", true, base + "bookcity_ad") + "]");
		});
		server.createContext("/page/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/page/".length());
			String body = page(name);
			send(ex, body == null ? 404 : 200, "text/html; charset=UTF-8", body == null ? "not found" : body);
		});
		server.createContext("/feedback", ex -> {
			if ("POST".equals(ex.getRequestMethod())) {
				String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8), "UTF-8").replace('\n', ' ');
				feedbacks.add(form);
				System.out.println("feedback: " + form);
				if (logFile != null) {
					try (Writer w = new FileWriter(logFile, StandardCharsets.UTF_8, true)) {
						w.write(form + "\n");
					}
				}
				send(ex, 200, "text/plain; charset=UTF-8", "OK");
			} else {
				send(ex, 200, "text/plain; charset=UTF-8", String.join("\n", feedbacks));
			}
		});
		server.createContext("/whitelist", ex -> {
			ex.getRequestBody().readAllBytes();
			send(ex, 200, "text/plain; charset=UTF-8", WHITELIST);
		});
		server.createContext("/", ex -> send(ex, 404, "text/plain", "not found"));
		server.start();
		System.out.println("AppServer listening on http://127.0.0.1:" + port + (noAd ? " (no start ad)" : ""));
	}

	static String entry(String keycode, boolean usefull, String uri) {
		return "{\"keycode\":\"" + keycode + "\",\"usefull\":" + usefull + ",\"uri\":\"" + uri + "\"}";
	}

	static String page(String name) {
		String head = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\""
				+ " content=\"width=device-width\"><title>";
		switch (name) {
		case "start_ad":
			return head + "xxReader</title></head><body style=\"text-align:center\"><h2>xxReader 悦读之旅</h2>"
					+ "<p>新书上架，欢迎来书城看看。</p><button onclick=\"androidObj.closeme()\">跳过</button></body></html>";
		case "bookcity":
			return head + "书城</title></head><body><h2>书城首页</h2><ul>"
					+ "<li><a href=\"/page/book1\">三国演义</a></li><li><a href=\"/page/book2\">西游记</a></li>"
					+ "</ul></body></html>";
		case "bookcity_ad":
			return head + "广告</title></head><body><a href=\"/page/bookcity\">本周推荐：经典名著专区</a>"
					+ " <span onclick=\"androidObj.closeme()\">×</span></body></html>";
		case "book1":
			return head + "三国演义</title></head><body><h3>三国演义</h3><p>滚滚长江东逝水……</p></body></html>";
		case "book2":
			return head + "西游记</title></head><body><h3>西游记</h3><p>混沌未分天地乱……</p></body></html>";
		default:
			return null;
		}
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
