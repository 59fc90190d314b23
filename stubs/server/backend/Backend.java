/*
 * Answers the app's HTTP calls from in-memory JSON lists: the constructor turns each time string
 * into absolute milliseconds and sorts every list by descending id, and add() keeps that order by
 * giving a new entry the front entry's id plus one and inserting it first, so first() and where()
 * return the newest match. handle() merges query and form-body parameters, then, holding the
 * instance lock, runs draw() before answer() so any draw whose result time has passed is settled
 * first. answer() tries uploaded images, then generated PNGs, then HTML pages, then action names;
 * a null answer becomes 404 and an exception 500. start() must run before any request, and stop()
 * lets start() create a new server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's servers (all of its *.example hosts): one HTTP server on 127.0.0.1:80.
 * Its state lives in memory, seeded from stubs/backend-data.json, and every answer is computed
 * from that state and the request. Times in the data are offsets from the server's start
 * ("-2d", "+6h", "-30m"). Images are small solid PNGs made on request, one colour per item.
 */
public class Backend implements HttpHandler {

	private static final String[] LISTS = {"user", "news", "activity", "base", "baoming", "prize", "adv", "notice", "story", "speak", "baoliao", "feedback"};
	private static final String[] TIMES = {"time", "start", "end", "result", "djiangStart", "djiangEnd"};
	private static final Pattern IMAGE = Pattern.compile("/img/(\\w+)/(\\d+)(_\\w+)?\\.png");
	private static HttpServer server;

	private final long t0 = System.currentTimeMillis();
	private final JSONObject data;
	private final Map<String, List<JSONObject>> db = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Backend backend = new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), UTF_8)));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", backend);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
	}

	Backend(JSONObject data) throws Exception {
		this.data = data;
		for (String name : LISTS) {
			List<JSONObject> list = new ArrayList<>();
			JSONArray a = data.optJSONArray(name);
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				for (String k : TIMES) {
					if (o.opt(k) instanceof String) {
						String s = o.getString(k);
						o.put(k, t0 + Long.parseLong(s.substring(0, s.length() - 1)) * new long[] {1000L, 60000L, 3600000L, 86400000L}["smhd".indexOf(s.charAt(s.length() - 1))]);
					}
				}
				list.add(o);
			}
			// 新的在前
			list.sort((x, y) -> y.optInt("id") - x.optInt("id"));
			db.put(name, list);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object r;
		int code = 200;
		try {
			Map<String, String> p = new HashMap<>();
			String q = ex.getRequestURI().getRawQuery();
			for (String kv : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
			synchronized (this) {
				draw();
				r = answer(ex.getRequestURI().getPath(), p);
			}
			if (r == null) {
				code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = null;
			code = 500;
		}
		byte[] body = r instanceof byte[] ? (byte[]) r : r == null ? new byte[0] : r.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", !(r instanceof byte[]) ? "text/html;charset=utf-8" : body[0] == (byte) 0xFF ? "image/jpeg" : "image/png");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object answer(String path, Map<String, String> p) throws Exception {
		long now = System.currentTimeMillis();
		Matcher img = IMAGE.matcher(path);
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		if (img.matches()) {
			return find(img.group(1), Integer.parseInt(img.group(2))) == null ? null : png(path.hashCode());
		}
		if (path.endsWith(".html")) {
			return html(path, p);
		}
		String m = path.substring(1);
		JSONArray rows = new JSONArray();
		JSONObject u = user(p.get("username")), b = find("base", i(p, "juanBaseId")), z = find("prize", i(p, "juanPrizeId"));
		switch (m) {
		// 新闻、活动、广告、公告、故事
		case "newsAction!getAndroidNewsByArea":
			for (JSONObject o : page(inArea("news", i(p, "targetAreaId")), i(p, "page"), i(p, "pagesize"))) {
				rows.put(pick(o, "title", "description").put("publishTimeLong", o.get("time"))
						.put("showUrl", link("news-portal", "news", o)).put("proImage", "http://news-portal.example/img/news/" + o.get("id") + ".png"));
			}
			return obj("page", i(p, "page"), "pageSize", i(p, "pagesize"), "refreshTime", now, "rows", rows);
		case "activityAction!getAndroidActivityListByArea":
			for (JSONObject o : page(inArea("activity", i(p, "targetAreaId")), i(p, "page"), data.getInt("pageSize"))) {
				rows.put(pick(o, "id", "title", "description", "companyName").put("startDateLong", o.get("start")).put("endDateLong", o.get("end"))
						.put("checkPrize", !where("base", "activityId", o.get("id")).isEmpty())
						.put("showUrl", link("coupon-portal", "activity", o)).put("proImageUrl", "http://coupon-portal.example/img/activity/" + o.get("id") + ".png"));
			}
			return obj("rows", rows);
		case "advertisementAction!getAndroidAdvertisementByAreaAndType":
			List<JSONObject> ads = inArea("adv", i(p, "targetAreaId"));
			ads.retainAll(where("adv", "type", p.get("type")));
			for (JSONObject o : page(ads, i(p, "page"), i(p, "pagesize"))) {
				rows.put(adv(o, "http://coupon-portal.example"));
			}
			return obj("rows", rows);
		case "advertisementAction!getAndroidUpdatePhoneDatabaseData":
		case "advertisementAction!getAndroidUpdateAdvertisementData":
			for (JSONObject o : db.get("adv")) {
				if (o.getInt("id") > i(p, "maxId")) {
					rows.put(adv(o, ""));
				}
			}
			return rows;
		case "noticeAction!getNoticeByMaxId":
			for (JSONObject o : db.get("notice")) {
				if (o.getInt("id") > i(p, "maxId")) {
					rows.put(pick(o, "id", "title", "description", "creater").put("createTime", date(o.getLong("time")))
							.put("proImage", "/img/notice/" + o.get("id") + ".png").put("proImageWap", "/img/notice/" + o.get("id") + "_wap.png")
							.put("webShowUrl", link("portal", "notice", o)).put("wapShowUrl", link("portal", "notice", o)).put("statues", 1).put("remark", ""));
				}
			}
			return rows;
		case "storyAction!getAndroidStoryList":
			for (JSONObject o : db.get("story")) {
				rows.put(pick(o, "title", "description").put("targetId", o.get("id")).put("publishTimeLong", o.get("time"))
						.put("showUrl", link("server", "story", o)).put("proImage", "http://server.example/img/story/" + o.get("id") + ".png"));
			}
			return obj("refreshTime", now, "rows", rows);
		// 小喇叭、爆料、图片上传
		case "speakAction!getAndroidSpeakByArea":
			for (JSONObject o : page(inArea("speak", i(p, "targetAreaId")), i(p, "pageNumber"), data.getInt("pageSize"))) {
				JSONArray images = new JSONArray();
				for (String s : o.getString("imageList").split(",")) {
					if (!s.isEmpty()) {
						images.put("http://server.example" + s);
					}
				}
				rows.put(pick(o, "title").put("content", o.get("contentText")).put("username", o.get("userName")).put("phone", user(o.getString("userName")).get("phone"))
						.put("publishTimeLong", o.get("time")).put("showUrl", "http://server.example/speak/speak_detail.html?myid=" + o.get("id")).put("proImageList", images));
			}
			return obj("rows", rows);
		case "speakAction!getSpeakByUsername":
		case "baoliaoAction!getBaoliaoByUsername":
			String list = m.startsWith("speak") ? "speak" : "baoliao";
			for (JSONObject o : where(list, "userName", p.get("username"))) {
				rows.put(pick(o, "id", "title", "contentText", "imageList", "userName", "area").put("creater", o.get("userName"))
						.put("createTime", date(o.getLong("time"))).put("phone", u.get("phone")).put("address", "").put("companyName", u.get("company"))
						.put("showUrl", "http://server.example/" + list + "/" + list + "_detail.html?myid=" + o.get("id")).put("userId", u.get("id")).put("status", 1).put("remark", ""));
			}
			return obj("Rows", rows);
		case "speakAction!addForAndroidClient":
		case "baoliaoAction!addForAndroidClient":
			if (u == null) {
				return "";
			}
			boolean speak = m.startsWith("speak");
			String text = p.get(speak ? "speakContent" : "baoliaoContent");
			return add(speak ? "speak" : "baoliao", obj("userName", p.get("username"), "title", speak ? p.get("title") : text.substring(0, Math.min(15, text.length())),
					"contentText", text, "imageList", p.get("imagelist"), "area", speak ? p.get("area") : "", "time", now)).get("id").toString();
		case "imageAction!androidSpeakImageUpdate":
			String upload = "/upload/" + (uploads.size() + 1) + ".jpg";
			uploads.put(upload, Base64.getMimeDecoder().decode(p.get("imageData")));
			return upload;
		// 用户、反馈、版本
		case "clientUserAction!checkAndroidLogin":
			return flag(u != null && u.getString("password").equals(p.get("userPassword")));
		case "clientUserAction!getUserIdByUserName":
			return id(u);
		case "clientUserAction!registerByUsernameAndPassword":
			if (u != null) {
				return "-1";
			}
			add("user", obj("username", p.get("username"), "password", p.get("password"), "phone", p.get("phone"), "mail", "", "company", ""));
			return "1";
		case "clientUserAction!updatePassword":
		case "clientUserAction!updatePhone":
		case "clientUserAction!updateMail":
		case "clientUserAction!updateCompany":
			String field = m.substring("clientUserAction!update".length()).toLowerCase();
			if (u != null) {
				u.put(field, p.get(field));
			}
			return flag(u != null);
		case "feedbackAction!addForAndroidClient":
			add("feedback", obj("content", p.get("content"), "link", p.get("link"), "time", now));
			return "1";
		case "versionAction!getAndroidNewestVersion":
			return data.getJSONObject("version");
		// 活动券：券基
		case "juanBaseAction!getJuanBaseIdByActivityIdAndType":
			return id(first("base", "activityId", p.get("activityId"), "type", p.get("type")));
		case "juanBaseAction!checkRenpinResultStatus":
			return flag(b != null && b.optBoolean("drawn"));
		case "juanBaseAction!getTimeValidation":
			return flag(open(b, now));
		case "juanBaseAction!getYouHuiByJuanBaseId":
			for (int k = 0; b != null && k < b.getJSONArray("prizes").length(); k++) {
				JSONObject prize = b.getJSONArray("prizes").getJSONObject(k);
				rows.put(obj("prizeName", prize.get("name"), "prizeBalance", prize.get("balance")));
			}
			return obj("rows", rows);
		// 活动券：中奖券
		case "juanPrizeAction!checkUserByBaseJuanId":
			JSONObject base = first("base", "activityId", p.get("activityId"), "type", p.get("type"));
			return id(base == null ? null : first("prize", "baseId", base.get("id"), "userId", p.get("userId")));
		case "juanPrizeAction!getJuanPrizeIdByUserIdAndJuanBaseId":
			return id(first("prize", "baseId", p.get("juanBaseId"), "userId", p.get("userId")));
		case "juanPrizeAction!checkShareStatus":
			return flag(z != null && z.getBoolean("share"));
		case "juanPrizeAction!checkGuaguaStatus":
			return flag(z != null && z.getBoolean("guagua"));
		case "juanPrizeAction!getPrizeNameByJuanPrizeId":
			return z == null ? null : z.get("prizeName");
		case "juanPrizeAction!getJuanBaseIdByJuanPrizeId":
			return z == null ? "0" : z.get("baseId").toString();
		case "juanPrizeAction!doZjiangJuanPrize":
		case "juanPrizeAction!getYouHuiJuanPrizeId":
			// 免费券抽第一个有余量的奖品，优惠券领取指定名称的奖品；每人每个券基一张，再次请求得到已有的那张
			boolean youhui = m.endsWith("YouHuiJuanPrizeId");
			JSONObject had = first("prize", "baseId", p.get("juanBaseId"), "userId", p.get("userId"));
			if (had != null) {
				return youhui && !had.getString("prizeName").equals(p.get("prizeName")) ? "0" : id(had);
			}
			if (!open(b, now) || b.getInt("type") != (youhui ? 2 : 3) || find("user", i(p, "userId")) == null) {
				return "0";
			}
			for (int k = 0; k < b.getJSONArray("prizes").length(); k++) {
				JSONObject prize = b.getJSONArray("prizes").getJSONObject(k);
				if (prize.getInt("balance") > 0 && (!youhui || prize.getString("name").equals(p.get("prizeName")))) {
					return id(win(b, prize, i(p, "userId"), p.get("username"), now));
				}
			}
			return "0";
		case "juanPrizeAction!getCouponByUserIdAndJuanPrizeId":
		case "juanPrizeAction!getCouponListByUserId":
			for (JSONObject o : where("prize", "userId", p.get("userId"))) {
				if (m.endsWith("ListByUserId") || o.getInt("id") == i(p, "juanPrizeId")) {
					JSONObject ob = find("base", o.getInt("baseId"));
					rows.put(obj("title", find("activity", ob.getInt("activityId")).get("title"), "zjiangDate", o.get("time"), "juanPrizeId", o.get("id"),
							"erWeiMa", "/img/prize/" + o.get("id") + ".png", "prizeName", o.get("prizeName"), "djiangStartDate", ob.get("djiangStart"),
							"djiangEndDate", ob.get("djiangEnd"), "userId", o.get("userId"), "userName", o.get("username"), "type", ob.get("type"), "djiangLocation", ob.get("location")));
				}
			}
			return obj("rows", rows);
		case "juanPrizeAction!updateGuaguaStatus":
		case "juanPrizeAction!updateShareStatus":
		case "baomingAction!updateGuaguaStatus":
		case "baomingAction!updateShareStatus":
			JSONObject record = m.startsWith("juan") ? z : find("baoming", i(p, "baomingId"));
			if (record != null) {
				record.put(m.endsWith("GuaguaStatus") ? "guagua" : "share", true);
			}
			return flag(record != null);
		// 拼人品报名
		case "baomingAction!checkBaomingStatus":
			JSONObject renpin = first("base", "activityId", p.get("activityId"), "type", p.get("type"));
			return id(renpin == null ? null : first("baoming", "baseId", renpin.get("id"), "userId", p.get("userId")));
		case "baomingAction!userBaoming":
			if (!open(b, now) || b.getInt("type") != 1 || find("user", i(p, "userId")) == null) {
				return "0";
			}
			if (first("baoming", "baseId", b.get("id"), "userId", p.get("userId")) == null) {
				add("baoming", obj("baseId", b.get("id"), "activityId", b.get("activityId"), "userId", i(p, "userId"), "username", p.get("username"),
						"time", now, "guagua", false, "share", false));
			}
			return "1";
		default:
			return null;
		}
	}

	/**
	 * 网页：报名名单、获奖名单、分享页、各条目的详情页和 data 里的固定页
	 */
	private Object html(String path, Map<String, String> p) throws Exception {
		String title;
		List<String> lines = new ArrayList<>();
		switch (path) {
		case "/wap/baoming_show.html":
			title = "报名名单";
			for (JSONObject o : where("baoming", "baseId", p.get("myid"))) {
				lines.add(o.getString("username") + " " + date(o.getLong("time")));
			}
			break;
		case "/wap/zhong_jiang_show.html":
			title = "获奖名单";
			for (JSONObject o : where("prize", "baseId", p.get("myid"))) {
				lines.add(o.getString("username") + "：" + o.getString("prizeName"));
			}
			break;
		case "/wap/share_show.html":
			title = find("activity", i(p, "activityId")).getString("title");
			JSONObject z = first("prize", "baseId", p.get("juanBaseId"), "userId", p.get("userId"));
			lines.add(z == null ? "未中奖" : "我中了：" + z.getString("prizeName"));
			break;
		case "/wap/share_to_friend.html":
			JSONObject prize = find("prize", i(p, "juanPrizeId")), base = find("base", prize.getInt("baseId"));
			title = prize.getString("prizeName");
			lines.add("兑奖地点：" + base.getString("location"));
			lines.add("兑奖时间：" + date(base.getLong("djiangStart")) + " 至 " + date(base.getLong("djiangEnd")));
			break;
		default:
			String[] seg = path.split("/");
			JSONObject page = data.getJSONObject("pages").optJSONObject(path);
			JSONObject o = seg.length == 3 && db.containsKey(seg[1]) ? find(seg[1], i(p, p.containsKey("id") ? "id" : "myid")) : null;
			if (page == null && (o == null || !o.has("title"))) {
				return null;
			}
			title = (page != null ? page : o).getString("title");
			lines.add(page != null ? page.getString("text") : o.optString("description", o.optString("contentText")));
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
		for (String line : lines) {
			sb.append("<p>").append(line).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	/**
	 * 到了公布时间的拼人品券基开奖：按报名先后，每人依次得到第一个有余量的奖品
	 */
	private void draw() throws Exception {
		for (JSONObject b : where("base", "type", 1)) {
			if (!b.optBoolean("drawn") && b.getLong("result") <= System.currentTimeMillis()) {
				b.put("drawn", true);
				List<JSONObject> signs = where("baoming", "baseId", b.get("id"));
				Collections.reverse(signs);
				for (JSONObject s : signs) {
					for (int k = 0; k < b.getJSONArray("prizes").length(); k++) {
						JSONObject prize = b.getJSONArray("prizes").getJSONObject(k);
						if (prize.getInt("balance") > 0) {
							win(b, prize, s.getInt("userId"), s.getString("username"), b.getLong("result"));
							break;
						}
					}
				}
			}
		}
	}

	private JSONObject win(JSONObject b, JSONObject prize, int userId, String username, long time) throws Exception {
		prize.put("balance", prize.getInt("balance") - 1);
		return add("prize", obj("baseId", b.get("id"), "userId", userId, "username", username, "prizeName", prize.get("name"),
				"time", time, "guagua", false, "share", false));
	}

	private static boolean open(JSONObject b, long now) throws Exception {
		return b != null && b.getLong("start") <= now && now <= b.getLong("end");
	}

	// 后台同步接口的图片地址不带主机名（客户端自己加上），按地区的列表带主机名
	private JSONObject adv(JSONObject o, String host) throws Exception {
		return pick(o, "id", "title", "type", "sort", "area").put("showUrl", link("adserver", "adv", o)).put("locationUrl", host + "/img/adv/" + o.get("id") + ".png");
	}

	private static String link(String host, String list, JSONObject o) throws Exception {
		return "http://" + host + ".example/" + list + "/show.html?id=" + o.get("id");
	}

	private JSONObject add(String list, JSONObject o) throws Exception {
		List<JSONObject> l = db.get(list);
		o.put("id", l.isEmpty() ? 1 : l.get(0).getInt("id") + 1);
		l.add(0, o);
		return o;
	}

	private JSONObject find(String list, int id) {
		return db.containsKey(list) ? first(list, "id", id) : null;
	}

	private JSONObject user(String username) {
		return first("user", "username", username);
	}

	private JSONObject first(String list, Object... kv) {
		List<JSONObject> l = where(list, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	// 各字段（按字符串）相等的条目，新的在前
	private List<JSONObject> where(String list, Object... kv) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : db.get(list)) {
			boolean ok = true;
			for (int k = 0; k < kv.length; k += 2) {
				ok &= String.valueOf(kv[k + 1]).equals(String.valueOf(o.opt((String) kv[k])));
			}
			if (ok) {
				r.add(o);
			}
		}
		return r;
	}

	// 地区位置 0 为全部
	private List<JSONObject> inArea(String list, int position) throws Exception {
		String area = data.getJSONArray("areas").getString(position);
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : db.get(list)) {
			if (position == 0 || o.getString("area").contains(area)) {
				r.add(o);
			}
		}
		return r;
	}

	private static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.min(l.size(), (page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	private static JSONObject pick(JSONObject o, String... names) throws Exception {
		return new JSONObject(o, names);
	}

	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int k = 0; k < kv.length; k += 2) {
			o.put((String) kv[k], kv[k + 1]);
		}
		return o;
	}

	private static String id(JSONObject o) throws Exception {
		return o == null ? "0" : o.get("id").toString();
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static int i(Map<String, String> p, String name) {
		return Integer.parseInt(p.getOrDefault(name, "0"));
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, 160, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
