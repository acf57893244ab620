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
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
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
	// the files it serves at /upload/, as loaded from this folder and uploaded by the app
	public static final String UPLOAD = "stubs/server/upload";
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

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
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// "{server}" in the seed stands for this server's own address, where it serves the files
		String self = "http://127.0.0.1:" + getPort() + "/";
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), "UTF-8").replace("{server}", self));
		try (DirectoryStream<Path> upload = Files.newDirectoryStream(Paths.get(UPLOAD))) {
			for (Path file : upload) {
				files.put(file.getFileName().toString(), Files.readAllBytes(file));
			}
		}
		// runs are dated in days from today, so the seed stays current
		for (JSONObject run : findAll("linetimes")) {
			run.put("send_date", LocalDate.now().plusDays(run.getIntValue("days")).toString());
		}
		server.createContext("/upload/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().substring("/upload/".length());
				byte[] body = files.get(name);
				synchronized (MyBusServer.this) {
					calls.add("upload/" + name);
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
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
			data.getJSONArray("users").add(new JSONObject().fluentPut("id", nextId("users", "id"))
					.fluentPut("username", p.get("username")).fluentPut("password", p.get("password1"))
					.fluentPut("reg_source", p.get("reg_source")).fluentPut("real_name", "")
					.fluentPut("address", "").fluentPut("email", "").fluentPut("user_pic", "")
					.fluentPut("gender", "3").fluentPut("loginkey", "").fluentPut("left_km", "0"));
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
		case "line/findLineDetail.action":
			JSONObject line = find("lines", "id", p.get("lineid"));
			if (line == null) {
				return fail("没有该线路");
			}
			sites = new JSONArray();
			String sitestr = "";
			for (JSONObject site : findAll("sites", "line_id", line.getString("id"))) {
				sites.add(copy(site, "id", "sitename", "x_point", "y_point"));
				sitestr += (sitestr.isEmpty() ? "" : ",") + site.getString("sitename");
			}
			return ok("").fluentPut("listsite", sites).fluentPut("db", copy(line, "line_name", "timestr", "allreg_num",
					"line_status", "line_statusStr", "line_km", "bus_number", "start_time", "end_time", "line_trail",
					"user_type").fluentPut("sitestr", sitestr));
		case "collection/addcollection.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			if (user == null || find("collections", "userid", user.getString("id"), "lineId", p.get("lineId")) != null) {
				return fail(user == null ? "请重新登录" : "您已收藏过该线路");
			}
			data.getJSONArray("collections").add(new JSONObject().fluentPut("id", nextId("collections", "id"))
					.fluentPut("userid", user.get("id")).fluentPut("lineId", p.get("lineId")));
			return ok("收藏成功");
		case "user/fenxiangadd.action":
			JSONObject share = new JSONObject().fluentPut("create_time", now());
			share.putAll(p);
			data.getJSONArray("shares").add(share);
			return ok("分享成功");
		case "line/isCanRegLine.action":
			// a user may hold up to 10 orders not yet ridden, and needs kilometres left
			user = authed(p.get("userid"), p.get("loginkey"));
			if (user == null || user.getIntValue("left_km") <= 0) {
				return fail(user == null ? "请重新登录" : "您的里程不足，请先充值");
			}
			int lastorders = 10 - findAll("orders", "userid", user.getString("id"), "istatus", "1").size();
			return lastorders <= 0 ? fail("您的未乘坐订单已达上限") : ok("").fluentPut("lastorders", lastorders);
		case "line/findCalendarStr.action":
			// the runs of the line at that time, from tomorrow on, that the user hasn't booked, in the
			// month of the first of them
			List<JSONObject> runs = new ArrayList<JSONObject>();
			for (JSONObject r : findAll("linetimes", "line_id", p.get("lineid"), "send_time", p.get("sendtime"))) {
				if (r.getString("send_date").compareTo(LocalDate.now().toString()) > 0
						&& find("orders", "userid", p.get("userid"), "linetimeid", r.getString("id"), "istatus", "1") == null) {
					runs.add(r);
				}
			}
			if (runs.isEmpty()) {
				return fail("该时刻暂无可报名的班次");
			}
			runs.sort((a, b) -> a.getString("send_date").compareTo(b.getString("send_date")));
			String month = runs.get(0).getString("send_date").substring(0, 7);
			JSONArray days = new JSONArray();
			for (JSONObject r : runs) {
				if (r.getString("send_date").startsWith(month)) {
					days.add(new JSONObject().fluentPut("id", r.getIntValue("id"))
							.fluentPut("send_date", String.valueOf(LocalDate.parse(r.getString("send_date")).getDayOfMonth())));
				}
			}
			return ok("请选择乘车日期").fluentPut("listnew", days).fluentPut("dbdonetime", new JSONObject()
					.fluentPut("id", p.get("lineid") + "-" + p.get("sendtime")).fluentPut("donetime", runs.get(0).get("done_time"))
					.fluentPut("regnum", runs.get(0).get("reg_num")).fluentPut("yearsmonth", month));
		case "line/surplusKM.action":
			List<JSONObject> stops = findAll("sites", "line_id", p.get("lineid"));
			int stop = Integer.parseInt(p.get("stop_num"));
			if (stop < 1 || stop >= stops.size()) {
				return fail("没有该站点");
			}
			return ok("").fluentPut("db", new JSONObject().fluentPut("sumleage", stops.get(stop - 1).get("km")));
		case "line/lineRegistration.action":
			// one order a run; each costs order_km kilometres
			user = authed(p.get("userid"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			runs = new ArrayList<JSONObject>();
			for (String id : p.get("linetimeidStr").split(",")) {
				run = find("linetimes", "id", id, "line_id", p.get("lineid"));
				if (run == null || find("orders", "userid", user.getString("id"), "linetimeid", id, "istatus", "1") != null) {
					return fail(run == null ? "请选择乘车日期" : "已报名该班次");
				}
				runs.add(run);
			}
			int km = Integer.parseInt(p.get("order_km"));
			if (user.getIntValue("left_km") < km * runs.size()) {
				return fail("您的里程不足，请先充值");
			}
			line = find("lines", "id", p.get("lineid"));
			for (JSONObject r : runs) {
				data.getJSONArray("orders").add(copy(p, "siteid", "start_address", "end_address", "order_km", "cityid")
						.fluentPut("orderid", nextId("orders", "orderid")).fluentPut("userid", user.get("id"))
						.fluentPut("linetimeid", r.get("id")).fluentPut("istatus", "1").fluentPut("istatusStr", "待乘车")
						.fluentPut("comment_istatus", "2"));
				r.put("reg_num", String.valueOf(r.getIntValue("reg_num") + 1));
				line.put("allreg_num", String.valueOf(line.getIntValue("allreg_num") + 1));
			}
			user.put("left_km", String.valueOf(user.getIntValue("left_km") - km * runs.size()));
			return ok("报名成功");
		case "line/findBusesLocationBylineid.action":
			JSONArray buses = new JSONArray();
			for (JSONObject r : findAll("linetimes", "line_id", p.get("lineid"), "driverIstatus", "2")) {
				buses.add(copy(find("buses", "id", r.getString("bus_id")), "bus_number", "x_point", "y_point"));
			}
			return ok("").fluentPut("data", buses);
		case "city/findAllCityname.action":
			JSONObject citymap = new JSONObject(true);
			for (JSONObject c : findAll("cities")) {
				citymap.put(c.getString("id"), c.get("name"));
			}
			return ok("").fluentPut("citymap", citymap);
		case "city/mainPage.action":
			JSONArray ads = new JSONArray();
			for (JSONObject ad : findAll("adverts", "cityid", p.get("cityid"), "aditype", p.get("aditype"))) {
				ads.add(copy(ad, "id", "title", "pic_big"));
			}
			JSONArray newest = new JSONArray();
			for (JSONObject l : findAll("lines", "cityid", p.get("cityid"))) {
				newest.add(0, copy(l, "id", "line_name", "start_time"));
			}
			JSONArray types = new JSONArray();
			for (JSONObject t : findAll("linetypes")) {
				types.add(copy(t, "id", "pname", "image"));
			}
			return ok("").fluentPut("outadvert", new JSONObject().fluentPut("listad", ads))
					.fluentPut("outnewlines", new JSONObject().fluentPut("list", newest))
					.fluentPut("outlinetypes", new JSONObject().fluentPut("list", types));
		case "city/findAdvertById.action":
			JSONObject ad = find("adverts", "id", p.get("id"));
			return ad == null ? fail("该广告不存在") : ok("").fluentPut("dbad", copy(ad, "title", "content"));
		case "city/companyOrLinesByUserItype.action":
			// group users: "1" sees the members of the company, "2" its lines; others nothing
			user = find("users", "id", p.get("id"));
			String usertype = user == null || user.getString("usertype") == null ? "0" : user.getString("usertype");
			JSONArray group = new JSONArray();
			if (usertype.equals("1")) {
				for (JSONObject u : findAll("users", "company_id", user.getString("company_id"))) {
					group.add(copy(u, "real_name", "username"));
				}
			} else if (usertype.equals("2")) {
				for (JSONObject l : findAll("lines", "company_id", user.getString("company_id"))) {
					group.add(copy(l, "id", "line_name", "start_time", "allreg_num"));
				}
			}
			return ok("").fluentPut("usertype", usertype).fluentPut("list", group);
		case "line/findLineByParam.action":
			// the city's lines of the type; a search keeps those that pass near the start and then the end
			List<JSONObject> found = new ArrayList<JSONObject>();
			boolean search = !p.get("start_x").isEmpty();
			for (JSONObject l : findAll("lines", "cityid", p.get("cityid"))) {
				if ((p.get("linetype").isEmpty() || p.get("linetype").equals(l.getString("linetype")))
						&& (!search || passes(l, p.get("start_x"), p.get("start_y"), p.get("end_x"), p.get("end_y")))) {
					found.add(copy(l, "id", "line_name", "start_time", "allreg_num"));
				}
			}
			if (search && found.isEmpty()) {
				return fail("没有找到合适的线路");
			}
			return ok("").fluentPut("rows", page(found, p));
		case "line/nearbyrengeKM.action":
			// the buses within 5 km of the position sent
			try {
				Double.parseDouble(p.get("x_point"));
				Double.parseDouble(p.get("y_point"));
			} catch (NumberFormatException e) {
				return fail("无法获取您的位置");
			}
			JSONArray near = new JSONArray();
			for (JSONObject b : findAll("buses")) {
				if (km(b.getString("x_point"), b.getString("y_point"), p.get("x_point"), p.get("y_point")) <= 5) {
					near.add(copy(b, "bus_number", "x_point", "y_point").fluentPut("bus_id", b.get("id")));
				}
			}
			return ok("附近有" + near.size() + "辆班车").fluentPut("nearbus", near);
		case "line/findlinesBybusid.action":
			JSONArray served = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (JSONObject r : findAll("linetimes", "bus_id", p.get("bus_id"))) {
				if (seen.add(r.getString("line_id"))) {
					served.add(new JSONObject().fluentPut("line_id", r.get("line_id"))
							.fluentPut("line_name", lineOf(r).get("line_name")));
				}
			}
			return ok("").fluentPut("listlines", served);
		case "applyline/linetypetravel.action":
			types = new JSONArray();
			for (JSONObject t : findAll("linetypes")) {
				types.add(copy(t, "id", "pname"));
			}
			JSONObject travels = new JSONObject(true);
			for (JSONObject t : findAll("travels")) {
				travels.put(t.getString("id"), t.get("name"));
			}
			return ok("").fluentPut("listtype", types).fluentPut("listtravel", travels);
		case "applyline/myapply.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			data.getJSONArray("applications").add(copy(p, "startAddress", "startX", "startY", "endAddress", "endX", "endY",
					"travelTime", "travelFrequence", "km", "cityId").fluentPut("id", nextId("applications", "id"))
					.fluentPut("userId", user.get("id")).fluentPut("applyType", "1").fluentPut("create_time", now()));
			return ok("申请成功，达到一定人数后我们将为您开通");
		case "applyline/findapplyline.action":
			List<JSONObject> applied = new ArrayList<JSONObject>();
			for (JSONObject a : findAll("applications", "userId", p.get("userId"), "applyType", p.get("applyType"))) {
				applied.add(0, copy(a, "id", "startAddress", "endAddress", "travelTime"));
			}
			return ok("").fluentPut("applylinelist", page(applied, p));
		case "applyline/delapplyline.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			JSONObject application = user == null ? null
					: find("applications", "id", p.get("applyLineId"), "userId", user.getString("id"));
			if (application == null) {
				return fail(user == null ? "请重新登录" : "该申请不存在");
			}
			data.getJSONArray("applications").remove(application);
			return ok("删除成功");
		case "line/customLine.action":
			for (String key : new String[] { "startAddress", "endAddress", "travelTime", "travelFrequence", "lineType",
					"number", "km" }) {
				if (p.get(key).isEmpty()) {
					return fail("请填写完整的定制信息");
				}
			}
			JSONObject custom = new JSONObject().fluentPut("id", nextId("customs", "id")).fluentPut("create_time", now());
			custom.putAll(p);
			data.getJSONArray("customs").add(custom);
			return ok("提交成功，我们会尽快与您联系");
		case "user/findMyleftKM.action":
			user = find("users", "id", p.get("id"));
			return user == null ? fail("用户不存在") : ok("").fluentPut("left_km", user.get("left_km"));
		case "user/updateUserImage.action":
			user = find("users", "id", p.get("user_id"));
			if (user == null || !files.containsKey(p.get("_file"))) {
				return fail(user == null ? "用户不存在" : "请选择图片");
			}
			user.put("user_pic", "http://127.0.0.1:" + getPort() + "/upload/" + p.get("_file"));
			return ok("头像上传成功").fluentPut("user_pic", user.get("user_pic"));
		case "user/updateusermess.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			user.fluentPut("real_name", p.get("realName")).fluentPut("address", p.get("address"))
					.fluentPut("email", p.get("email")).fluentPut("gender", p.get("gender"));
			return ok("修改成功");
		case "user/updatepwdbyoldpwd.action":
			if (user == null || !user.getString("password").equals(p.get("tempoldpwd"))) {
				return fail(user == null ? "用户不存在" : "原密码错误");
			}
			if (!p.get("password").equals(p.get("temppassword"))) {
				return fail("两次密码不一致");
			}
			user.put("password", p.get("password"));
			return ok("密码修改成功");
		case "user/unbindphone.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			if (!user.getString("password").equals(p.get("oldPassword"))) {
				return fail("密码错误");
			}
			if (!p.get("captcha").equals(codes.get(p.get("newPhone")))) {
				return fail("验证码错误");
			}
			if (find("users", "username", p.get("newPhone")) != null) {
				return fail("该手机号已注册");
			}
			codes.remove(p.get("newPhone"));
			user.put("username", p.get("newPhone"));
			return ok("手机号更换成功");
		case "user/userSetIsPush.action":
			user = find("users", "id", p.get("user_id"));
			if (user == null) {
				return fail("用户不存在");
			}
			user.put("iscanpush", p.get("iscanpush"));
			return ok("设置成功");
		case "version/findByItype.action":
			JSONObject version = find("versions", "itype", p.get("itype"), "istatus", p.get("istatus"));
			return version == null ? fail("暂无版本信息")
					: ok("").fluentPut("version", copy(version, "versionCode", "vname", "url", "intro"));
		case "comment/reportadd.action":
			if (p.get("content").trim().isEmpty()) {
				return fail("请填写反馈内容");
			}
			data.getJSONArray("reports").add(copy(p, "content", "reportType").fluentPut("create_time", now()));
			return ok("感谢您的反馈");
		case "user/userPushNews.action":
			List<JSONObject> messages = new ArrayList<JSONObject>();
			for (JSONObject m : findAll("messages", "user_id", p.get("user_id"))) {
				messages.add(0, copy(m, "id", "title", "readstatus", "create_time"));
			}
			return ok("").fluentPut("rows", page(messages, p));
		case "user/updateUserPushStatus.action":
			JSONObject message = find("messages", "id", p.get("id"));
			if (message == null) {
				return fail("该消息不存在");
			}
			message.put("readstatus", "已读");
			return ok("").fluentPut("pushrecord", copy(message, "title", "message"));
		case "collection/findcollection.action":
			List<JSONObject> collected = new ArrayList<JSONObject>();
			for (JSONObject c : findAll("collections", "userid", p.get("userId"))) {
				JSONObject l = find("lines", "id", c.getString("lineId"));
				collected.add(0, copy(c, "id", "lineId").fluentPut("line_name", l.get("line_name"))
						.fluentPut("start_time", l.get("start_time")).fluentPut("allreg_num", l.get("allreg_num")));
			}
			return ok("").fluentPut("collectionlist", page(collected, p));
		case "collection/delcollection.action":
			user = authed(p.get("userId"), p.get("loginkey"));
			JSONObject collection = user == null ? null
					: find("collections", "id", p.get("collectionId"), "userid", user.getString("id"));
			if (collection == null) {
				return fail(user == null ? "请重新登录" : "该收藏不存在");
			}
			data.getJSONArray("collections").remove(collection);
			return ok("删除成功");
		case "rechargerecordCtrl/rechargeByticketcode.action":
			user = authed(p.get("userid"), p.get("loginkey"));
			JSONObject card = user == null ? null : find("cards", "ticketcode", p.get("ticketcode"));
			if (card == null || card.getBooleanValue("used")) {
				return fail(user == null ? "请重新登录" : card == null ? "卡号不存在" : "该卡已被使用");
			}
			card.put("used", true);
			int before = user.getIntValue("left_km");
			user.put("left_km", String.valueOf(before + card.getIntValue("km_value")));
			data.getJSONArray("records").add(copy(card, "km_value", "recharge_type").fluentPut("id", nextId("records", "id"))
					.fluentPut("userid", user.get("id")).fluentPut("rechargebefore_km", String.valueOf(before))
					.fluentPut("km_left", user.get("left_km")).fluentPut("create_time", now()));
			return ok("充值成功，增加" + card.get("km_value") + "公里");
		case "rechargerecordCtrl/findmyRechargeRecord.action":
			user = authed(p.get("userid"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			List<JSONObject> records = new ArrayList<JSONObject>();
			for (JSONObject r : findAll("records", "userid", user.getString("id"))) {
				records.add(0, copy(r, "id", "rechargebefore_km", "create_time", "km_value"));
			}
			return ok("").fluentPut("list", page(records, p));
		case "rechargerecordCtrl/findmyRechargeRecordDetail.action":
			JSONObject record = find("records", "id", p.get("id"));
			return record == null ? fail("该记录不存在") : ok("").fluentPut("db",
					copy(record, "km_value", "km_left", "rechargebefore_km", "create_time", "recharge_type"));
		case "order/checkUserOrder.action":
			// the code on the bus is its run's id: the user must hold an order for that run not yet ridden
			user = authed(p.get("userid"), p.get("loginkey"));
			if (user == null) {
				return fail("请重新登录");
			}
			order = find("orders", "userid", user.getString("id"), "linetimeid", p.get("code"), "istatus", "1");
			if (order == null) {
				return fail("您没有该班次的订单");
			}
			run = find("linetimes", "id", order.getString("linetimeid"));
			return ok("验证成功：" + lineOf(run).get("line_name") + " " + run.get("send_date") + " " + run.get("send_time"))
					.fluentPut("orderid", order.get("orderid"));
		default:
			return null;
		}
	}

	// km between two points given as longitude and latitude text
	private static double km(String x1, String y1, String x2, String y2) {
		double dx = (Double.parseDouble(x1) - Double.parseDouble(x2)) * 111
				* Math.cos(Math.toRadians(Double.parseDouble(y1)));
		double dy = (Double.parseDouble(y1) - Double.parseDouble(y2)) * 111;
		return Math.sqrt(dx * dx + dy * dy);
	}

	// whether the line has a stop within 2 km of the start and a later one within 2 km of the end
	private boolean passes(JSONObject line, String startX, String startY, String endX, String endY) {
		boolean started = false;
		for (JSONObject site : findAll("sites", "line_id", line.getString("id"))) {
			if (started && km(site.getString("x_point"), site.getString("y_point"), endX, endY) <= 2) {
				return true;
			}
			started |= km(site.getString("x_point"), site.getString("y_point"), startX, startY) <= 2;
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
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
		JSONObject c = new JSONObject().fluentPut("id", nextId("comments", "id")).fluentPut("userid", user.get("id"))
				.fluentPut("commenttype", type).fluentPut("line_name", about).fluentPut("score", score)
				.fluentPut("content", content)
				.fluentPut("create_time", now());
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
	private static JSONObject copy(Map<String, ?> row, String... keys) {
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

	// one more than the largest id (in the field named) of the named list
	private String nextId(String list, String key) {
		int max = 0;
		JSONArray rows = data.getJSONArray(list);
		for (int i = 0; i < rows.size(); i++) {
			max = Math.max(max, rows.getJSONObject(i).getIntValue(key));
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

	// form fields of the query and the urlencoded or multipart body; absent and bare names read as "";
	// a file part is kept in files under a new name, which stands as the field's value
	private Map<String, String> params(HttpExchange exchange) throws IOException {
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = type != null && type.startsWith("multipart/") ? "" : new String(bytes, "UTF-8");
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
		if (body.isEmpty() && type != null && type.contains("boundary=")) {
			// ISO-8859-1 keeps each byte as one char, so file parts survive the split
			String all = new String(bytes, "ISO-8859-1");
			for (String part : all.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
				String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					String file = "file" + (files.size() + 1) + headers.replaceAll("(?s).*filename=\"[^\"]*?(\\.\\w+)?\".*", "$1");
					files.put(file, value);
					p.put(name, file);
				} else {
					p.put(name, new String(value, "UTF-8"));
				}
			}
		}
		return p;
	}
}
