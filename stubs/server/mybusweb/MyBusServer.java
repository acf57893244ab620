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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class MyBusServer {
	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer server;
	// everything the server keeps, as loaded from the seed and changed by requests
	public final JSONObject data;
	// the actions received, in order
	public final List<String> calls = new ArrayList<String>();
	// phone -> the last verification code made for it (the SMS it stands for goes to the console)
	public final Map<String, String> codes = new HashMap<String, String>();
	// phones whose registration code was checked, waiting for reguser.action
	private final Set<String> verified = new HashSet<String>();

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
		JSONObject user = find("users", "username", p.get("username"));
		switch (action) {
		case "user/phonecap.action":
			return sendCode(p.get("phone"));
		case "user/checkreguser.action":
			if (!codeMatches(p)) {
				return fail("验证码错误");
			}
			if (user != null) {
				return fail("该手机号已注册");
			}
			verified.add(p.get("username"));
			return ok("验证通过");
		case "user/reguser.action":
			if (!verified.contains(p.get("username"))) {
				return fail("请先验证手机号");
			}
			if (!p.get("password1").equals(p.get("password2"))) {
				return fail("两次密码不一致");
			}
			verified.remove(p.get("username"));
			codes.remove(p.get("username"));
			data.getJSONArray("users").add(new JSONObject().fluentPut("id", nextId("users"))
					.fluentPut("username", p.get("username")).fluentPut("password", p.get("password1"))
					.fluentPut("reg_source", p.get("reg_source")).fluentPut("real_name", "")
					.fluentPut("address", "").fluentPut("email", "").fluentPut("user_pic", "")
					.fluentPut("gender", "3").fluentPut("loginkey", ""));
			return ok("注册成功");
		case "user/userlogin.action":
			if (user == null) {
				return fail("用户不存在");
			}
			if (!user.getString("password").equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			user.fluentPut("loginkey", UUID.randomUUID().toString()).fluentPut("baidu_id", p.get("baidu_id"))
					.fluentPut("channel_id", p.get("channel_id")).fluentPut("device_type", p.get("device_type"));
			return ok("登录成功").fluentPut("usermap",
					copy(user, "id", "username", "real_name", "address", "email", "loginkey", "user_pic", "gender"));
		case "user/findbackpwd.action":
			return user == null ? fail("该手机号未注册") : sendCode(p.get("username"));
		case "user/checkcodefindbackpwd.action":
			if (user == null) {
				return fail("该手机号未注册");
			}
			if (!codeMatches(p)) {
				return fail("验证码错误");
			}
			codes.remove(p.get("username"));
			user.put("password", p.get("password"));
			return ok("密码修改成功");
		case "staticpage/get.action":
			JSONObject page = find("staticPages", "itype", p.get("itype"), "cityId", p.get("cityId"));
			return page == null ? fail("暂无该页面") : ok("").fluentPut("staticPage", page);
		case "line/findOrdersByUserid.action":
			// travelIstatus "1": orders still to ride (istatus 1); "2": ridden ones (istatus 5)
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject o : findAll("orders", "userid", p.get("userid"), "istatus",
					p.get("travelIstatus").equals("1") ? "1" : "5")) {
				JSONObject run = find("linetimes", "id", o.getString("linetimeid"));
				orders.add(0, copy(o, "orderid", "istatus", "istatusStr", "comment_istatus")
						.fluentPut("linename", lineOf(run).get("line_name")).fluentPut("senddate", run.get("send_date"))
						.fluentPut("sendtime", run.get("send_time")));
			}
			return ok("").fluentPut("orders", page(orders, p));
		case "line/findOrderByid.action":
			JSONObject order = find("orders", "orderid", p.get("orderid"));
			if (order == null) {
				return fail("订单不存在");
			}
			JSONObject run = find("linetimes", "id", order.getString("linetimeid"));
			JSONObject comment = find("comments", "orderid", order.getString("orderid"));
			return ok("").fluentPut("dborder", copy(order, "order_km").fluentPut("line_id", run.get("line_id")))
					.fluentPut("dblinetime", copy(run, "id", "send_date", "send_time", "driver_name", "reg_num", "done_time")
							.fluentPut("line_name", lineOf(run).get("line_name")))
					.fluentPut("dbbus", copy(find("buses", "id", run.getString("bus_id")), "bus_number", "seat_num"))
					.fluentPut("comment", comment == null ? new JSONObject()
							: copy(comment, "clean_score", "statis_score", "ontime_score"));
		case "line/cancelOrderByid.action":
			user = authed(p.get("userid"), p.get("loginkey"));
			order = user == null ? null : find("orders", "orderid", p.get("orderid"), "userid", user.getString("id"));
			if (order == null || !order.getString("istatus").equals("1")) {
				return fail(user == null ? "请重新登录" : "该订单不能取消");
			}
			order.fluentPut("istatus", "9").fluentPut("istatusStr", "已取消");
			run = find("linetimes", "id", order.getString("linetimeid"));
			run.put("reg_num", String.valueOf(run.getIntValue("reg_num") - 1));
			user.put("left_km", String.valueOf(user.getIntValue("left_km") + order.getIntValue("order_km")));
			return ok("取消成功");
		case "line/findOrderLocationByid.action":
			run = find("linetimes", "id", p.get("linetimeid"), "line_id", p.get("lineid"));
			if (run == null) {
				return fail("没有该班次");
			}
			JSONArray sites = new JSONArray();
			for (JSONObject site : findAll("sites", "line_id", run.getString("line_id"))) {
				sites.add(copy(site, "sitename", "x_point", "y_point"));
			}
			JSONObject located = ok("").fluentPut("listsite", sites).fluentPut("driverIstatus", run.get("driverIstatus"))
					.fluentPut("linetrail", lineOf(run).get("line_trail"));
			if (run.getString("driverIstatus").equals("2")) {
				located.put("data", copy(find("buses", "id", run.getString("bus_id")), "x_point", "y_point"));
			}
			return located;
		case "line/findDataLocationBylinetimeid.action":
			// each poll moves the run's bus on to the next point of its line's trail
			run = find("linetimes", "id", p.get("linetimeid"), "line_id", p.get("lineid"));
			if (run == null || !run.getString("driverIstatus").equals("2")) {
				return fail("司机尚未发车");
			}
			JSONObject bus = find("buses", "id", run.getString("bus_id"));
			String[] trail = lineOf(run).getString("line_trail").split(":");
			int step = bus.getIntValue("step") + 1;
			String[] point = trail[step % trail.length].split(",");
			bus.fluentPut("step", step).fluentPut("x_point", point[0]).fluentPut("y_point", point[1]);
			return ok("").fluentPut("data", copy(bus, "x_point", "y_point"));
		case "comment/commentadd.action":
			user = authed(p.get("userid"), p.get("loginkey"));
			order = user == null ? null : find("orders", "orderid", p.get("orderid"), "userid", user.getString("id"));
			if (order == null || !order.getString("istatus").equals("5") || !order.getString("comment_istatus").equals("2")) {
				return fail(user == null ? "请重新登录" : "该订单不能评价");
			}
			float score = (Float.parseFloat(p.get("cleanscore")) + Float.parseFloat(p.get("statisscore"))
					+ Float.parseFloat(p.get("ontimescore"))) / 3;
			addComment(user, p.get("commenttype"), lineOf(find("linetimes", "id", order.getString("linetimeid")))
					.getString("line_name"), String.format("%.1f", score), "")
					.fluentPut("orderid", order.get("orderid")).fluentPut("clean_score", p.get("cleanscore"))
					.fluentPut("statis_score", p.get("statisscore")).fluentPut("ontime_score", p.get("ontimescore"));
			order.put("comment_istatus", "1");
			return ok("评价成功");
		case "comment/commentcreate.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			if (p.get("content").trim().isEmpty() || p.get("commentScore").isEmpty()) {
				return fail("请填写评分和内容");
			}
			addComment(user, p.get("commentType"), "综合评价", p.get("commentScore"), p.get("content"));
			return ok("感谢您的评价");
		case "comment/findcomment.action":
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject c : findAll("comments", "userid", p.get("userId"))) {
				comments.add(0, copy(c, "line_name", "score", "content", "create_time"));
			}
			return ok("").fluentPut("commentlist", page(comments, p));
		default:
			return null;
		}
	}

	// the user whose id and login key the request carries, or null
	private JSONObject authed(String id, String loginkey) {
		JSONObject u = find("users", "id", id);
		return u != null && !loginkey.isEmpty() && loginkey.equals(u.getString("loginkey")) ? u : null;
	}

	private JSONObject lineOf(JSONObject run) {
		return find("lines", "id", run.getString("line_id"));
	}

	private JSONObject addComment(JSONObject user, String type, String about, String score, String content) {
		JSONObject c = new JSONObject().fluentPut("id", nextId("comments")).fluentPut("userid", user.get("id"))
				.fluentPut("commenttype", type).fluentPut("line_name", about).fluentPut("score", score)
				.fluentPut("content", content)
				.fluentPut("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		data.getJSONArray("comments").add(c);
		return c;
	}

	// the rows of the requested page ("page" from 1, "rows" a page)
	private static JSONArray page(List<JSONObject> all, Map<String, String> p) {
		int rows = Integer.parseInt(p.get("rows"));
		JSONArray out = new JSONArray();
		for (int i = (Integer.parseInt(p.get("page")) - 1) * rows; i >= 0 && i < all.size() && out.size() < rows; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	// a new object with the named fields of the row
	private static JSONObject copy(JSONObject row, String... keys) {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, row.get(key));
		}
		return out;
	}

	// makes a code for the phone and "sends" it: prints it where an SMS gateway would deliver it
	private JSONObject sendCode(String phone) {
		if (!phone.matches("1[3-9]\\d{9}")) {
			return fail("手机号格式不正确");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return ok("验证码已发送");
	}

	// the code typed matches the last one made for the phone in "username"
	private boolean codeMatches(Map<String, String> p) {
		return p.get("captcha").equals(codes.get(p.get("username")));
	}

	// one more than the largest id of the named list
	private String nextId(String list) {
		int max = 0;
		JSONArray rows = data.getJSONArray(list);
		for (int i = 0; i < rows.size(); i++) {
			max = Math.max(max, rows.getJSONObject(i).getIntValue("id"));
		}
		return String.valueOf(max + 1);
	}

	// the first row of the named list whose fields have the given values
	public JSONObject find(String list, String... fieldsAndValues) {
		List<JSONObject> rows = findAll(list, fieldsAndValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// the rows of the named list whose fields have the given values, in the list's order
	public List<JSONObject> findAll(String list, String... fieldsAndValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray rows = data.getJSONArray(list);
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = true;
			for (int f = 0; f < fieldsAndValues.length; f += 2) {
				match &= fieldsAndValues[f + 1].equals(row.getString(fieldsAndValues[f]));
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	static JSONObject ok(String msg) {
		return new JSONObject().fluentPut("success", true).fluentPut("msg", msg);
	}

	static JSONObject fail(String msg) {
		return new JSONObject().fluentPut("success", false).fluentPut("msg", msg);
	}

	// form fields of the query and the urlencoded body; absent and bare names read as ""
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				String v = super.get(key);
				return v == null ? "" : v;
			}
		};
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}
}
