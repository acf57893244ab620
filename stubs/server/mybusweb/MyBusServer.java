// Stand-in for the app's backend ("mybusweb"), which can't be had here: a small HTTP server on the
// JDK's com.sun.net.httpserver that keeps its data in memory, loads it from stubs/server/seed.json
// at start, and answers each .action of the app from that state and the request's form fields.
// Run alone with: mvn -q -B test-compile exec:java (see README), it listens on 127.0.0.1:8080.
package mybusweb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBusServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer server;
	// everything the server keeps, as loaded from the seed and changed by requests
	public final JSONObject data;
	// the actions received, in order
	public final List<String> calls = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		MyBusServer s = new MyBusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("mybusweb stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}

	public MyBusServer(int port) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mybusweb/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void reply(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/mybusweb/".length());
		Map<String, String> p = params(exchange);
		JSONObject answer;
		synchronized (this) {
			calls.add(action);
			answer = answer(action, p);
		}
		byte[] body = (answer == null ? "{}" : answer.toJSONString()).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String action, Map<String, String> p) {
		switch (action) {
		case "staticpage/get.action":
			JSONObject page = find("staticPages", "itype", p.get("itype"), "cityId", p.get("cityId"));
			return page == null ? fail("暂无该页面") : ok("").fluentPut("staticPage", page);
		default:
			return null;
		}
	}

	// the first row of the named list whose fields have the given values
	JSONObject find(String list, String... fieldsAndValues) {
		JSONArray rows = data.getJSONArray(list);
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = true;
			for (int f = 0; f < fieldsAndValues.length; f += 2) {
				match &= fieldsAndValues[f + 1].equals(row.getString(fieldsAndValues[f]));
			}
			if (match) {
				return row;
			}
		}
		return null;
	}

	static JSONObject ok(String msg) {
		return new JSONObject().fluentPut("success", true).fluentPut("msg", msg);
	}

	static JSONObject fail(String msg) {
		return new JSONObject().fluentPut("success", false).fluentPut("msg", msg);
	}

	// form fields of the query and the urlencoded body; absent and bare names read as ""
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		for (String pair : ((query == null ? "" : query) + "&" + bytes.toString("UTF-8")).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}
}
