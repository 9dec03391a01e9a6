package cn.cyrenia.stub;

import cn.cyrenia.ckj10888823.YYGYContants;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's server, which cannot be had here. It answers the SOAP methods of the
 * InfoRelease, XmppMessage and Takeaway services and serves each post's web page, computing every
 * reply from data.json and from what earlier requests stored (favourites, friends, reports).
 * It listens on the address of YYGYContants.SERVER_URL. Alone: mvn -q test-compile exec:java
 */
public class ServerStub {
	private final JsonObject data;
	private final Set<String> collections = ConcurrentHashMap.newKeySet();//memberId|postId
	private final Set<String> friends = ConcurrentHashMap.newKeySet();//userJid|friendJid
	public final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();
	private final HttpServer server;

	public static ServerStub start() throws IOException {
		return new ServerStub();
	}

	private ServerStub() throws IOException {
		data = JsonParser.parseReader(new InputStreamReader(ServerStub.class.getResourceAsStream("/data.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		URI uri = URI.create(YYGYContants.SERVER_URL);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/services/", this::soap);
		server.createContext("/page", this::page);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("ServerStub listening on " + YYGYContants.SERVER_URL);
	}

	private void soap(HttpExchange ex) throws IOException {
		String service = ex.getRequestURI().getPath().substring("/services/".length());
		Element call;
		JsonObject req;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(ex.getRequestBody())
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Node first = body.getFirstChild();
			while (!(first instanceof Element)) {
				first = first.getNextSibling();
			}
			call = (Element) first;
			req = JsonParser.parseString(call.getTextContent()).getAsJsonObject();
		} catch (Exception e) {
			send(ex, 400, "text/plain", "bad SOAP request: " + e);
			return;
		}
		String method = call.getLocalName();
		JsonObject reply;
		switch (service + "." + method) {
		case "InfoRelease.getInfoReleaseView": reply = infoReleaseView(req); break;
		case "InfoRelease.infoReleaseCollect": reply = collect(req); break;
		case "InfoRelease.reportInfoReleaseSource": reply = report(req); break;
		case "XmppMessage.autoAddFriendInfoRelease": reply = addFriend(req); break;
		case "Takeaway.getTakeawayLabelList": reply = ok(); reply.add("labelList", data.get("labels")); break;
		case "Takeaway.getTakeawayShopList": reply = shopList(req); break;
		default:
			send(ex, 404, "text/plain", "no method " + method + " in service " + service);
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><m:" + method
				+ "Response xmlns:m=\"" + escape(call.getNamespaceURI()) + "\"><return>" + escape(reply.toString())
				+ "</return></m:" + method + "Response></soap:Body></soap:Envelope>");
	}

	private JsonObject infoReleaseView(JsonObject req) {
		JsonObject post = find("posts", "id", str(req, "releaseId"));
		if (post == null) {
			return fail("信息不存在");
		}
		JsonObject r = post.deepCopy();
		r.addProperty("result", "1");
		r.addProperty("isCollection", collections.contains(str(req, "memberId") + "|" + str(post, "id")) ? "1" : "0");
		String viewer = str(req, "appId") + "_" + str(req, "memberId");
		r.addProperty("isFriend", friends.contains(viewer + "|" + str(post, "jid")) ? "1" : "0");
		r.addProperty("url", YYGYContants.SERVER_URL + "/page?id=" + str(post, "id"));
		r.addProperty("picUrl", YYGYContants.SERVER_URL + "/" + str(post, "picUrl"));
		JsonArray picList = new JsonArray();
		for (JsonElement pic : post.getAsJsonArray("pics")) {
			JsonObject vo = new JsonObject();
			vo.addProperty("picUrl", YYGYContants.SERVER_URL + "/" + pic.getAsString());
			picList.add(vo);
		}
		r.add("picList", picList);
		return r;
	}

	private JsonObject collect(JsonObject req) {
		String key = str(req, "memberId") + "|" + str(req, "infoReleaseId");
		if (str(req, "memberId").isEmpty() || find("posts", "id", str(req, "infoReleaseId")) == null) {
			return fail("收藏失败");
		}
		if ("1".equals(str(req, "operateType"))) {
			collections.add(key);
		} else if ("0".equals(str(req, "operateType"))) {
			collections.remove(key);
		} else {
			return fail("未知操作");
		}
		return ok();
	}

	private JsonObject report(JsonObject req) {
		if (str(req, "content").trim().isEmpty() || find("posts", "id", str(req, "infoReleaseId")) == null) {
			return fail("举报内容为空或信息不存在");
		}
		reports.add(req);
		return ok();
	}

	private JsonObject addFriend(JsonObject req) {
		if (str(req, "userJID").isEmpty() || str(req, "friendJID").isEmpty()) {
			return fail("缺少jid");
		}
		friends.add(str(req, "userJID") + "|" + str(req, "friendJID"));
		return ok();
	}

	private JsonObject shopList(JsonObject req) {
		String label = str(req, "labelId"), sub = str(req, "sublabelId");
		String[] here = str(req, "location").split(",");
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("shops")) {
			JsonObject shop = e.getAsJsonObject().deepCopy();
			if (matches(label, str(shop, "labelId")) && matches(sub, str(shop, "subLabelId"))) {
				double km = distanceKm(Double.parseDouble(here[0]), Double.parseDouble(here[1]),
						shop.get("lng").getAsDouble(), shop.get("lat").getAsDouble());
				shop.addProperty("distance", Math.round(km * 100) / 100.0);
				shops.add(shop);
			}
		}
		String[] keys = {null, null, "-score", "startPrice", "deliveryTime", "-monthSales", "distance"};
		int type = Integer.parseInt(str(req, "type"));
		if (type >= 2 && type <= 6) {
			final String key = keys[type].replace("-", "");
			Comparator<JsonObject> order = Comparator.comparingDouble(s -> s.get(key).getAsDouble());
			shops.sort(keys[type].startsWith("-") ? order.reversed() : order);
		}
		int page = Integer.parseInt(str(req, "currPage")), size = Integer.parseInt(str(req, "pageSize"));
		int from = Math.min((page - 1) * size, shops.size()), to = Math.min(from + size, shops.size());
		JsonArray shopList = new JsonArray();
		for (JsonObject shop : shops.subList(from, to)) {
			shopList.add(shop);
		}
		JsonObject labelVo = find("labels", "labelId", label);
		JsonElement cart = data.getAsJsonObject("carts").get(str(req, "memberId"));
		JsonObject r = ok();
		r.addProperty("count", String.valueOf(shops.size()));
		r.add("shopList", shopList);
		r.add("labelList", labelVo == null ? new JsonArray() : labelVo.get("takeawayLabelSubList"));
		r.addProperty("shopCartCount", cart == null ? "0" : cart.getAsString());
		r.addProperty("realPage", String.valueOf(page + 1));
		r.addProperty("realCount", String.valueOf(to));
		r.addProperty("isRevert", "0");
		return r;
	}

	private void page(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		JsonObject post = null;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("id=")) {
				post = find("posts", "id", pair.substring(3));
			}
		}
		if (post == null) {
			send(ex, 404, "text/plain", "no such post");
			return;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(str(post, "title"))).append("</title></head><body><h3>").append(escape(str(post, "title")))
				.append("</h3><p>").append(escape(str(post, "content"))).append("</p><p><a href=\"url-memberid:")
				.append(str(post, "memberId")).append("\">").append(escape(str(post, "nickname"))).append("</a></p>");
		JsonArray pics = post.getAsJsonArray("pics");
		for (int i = 0; i < pics.size(); i++) {
			html.append("<a href=\"url-pic:").append(i).append("\"><img src=\"").append(YYGYContants.SERVER_URL)
					.append('/').append(pics.get(i).getAsString()).append("\"></a>");
		}
		send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
	}

	private static boolean matches(String asked, String value) {
		return asked.isEmpty() || "0".equals(asked) || asked.equals(value);
	}

	private static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private JsonObject find(String array, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(array)) {
			if (value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("result", "1");
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", "0");
		r.addProperty("msg", msg);
		return r;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
