package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the app's backend, which can't be had here. It serves the actions the app posts
 * to /main/webserver/?action=..., computed from its state: it starts from stubs/backend-data.json
 * and keeps what the app changes (applications, read flags, passwords, profiles, avatars) while it
 * runs. It also serves the pictures (/img/NAME, /avatar/USER.png: plain placeholders unless an
 * avatar was uploaded) and the pages (/page/KIND/ID) that the data's addresses name.
 * Run alone: see README.
 */
public class BackendServer {

	public static final String BASE = "http://beta.newsapp.example";
	private static final int PAGE = 10;

	/** The whole state, as read from the data file; the app's changes are made in it. */
	public final JSONObject state;
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final HttpServer http;

	public BackendServer(String dataFile, int port) throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", new byte[0]);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new BackendServer("stubs/backend-data.json", 80);
		System.out.println("backend listening");
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/img/") || path.startsWith("/avatar/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] avatar = avatars.get(name);
			send(exchange, 200, "image/png", avatar != null ? avatar : placeholder(name));
		} else if (path.startsWith("/page/")) {
			send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(6)
					+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/main/webserver")) {
			String query = exchange.getRequestURI().getRawQuery();
			String action = query == null ? "" : URLDecoder.decode(query.replaceFirst("^action=", ""), "UTF-8");
			Map<String, String> form = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			readForm(exchange, form, files);
			JSONObject reply = answer(action, form, files);
			if (reply == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "application/json; charset=utf-8",
						reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** The reply to one action, or null for an unknown action. */
	JSONObject answer(String action, Map<String, String> form, Map<String, byte[]> files) throws JSONException {
		JSONObject reply = new JSONObject().put("status", 1);
		String userId = form.get("user_id");
		JSONObject user = find("users", "id", userId);
		switch (action) {
		case "appLogin":
			user = find("users", "email", form.get("email"));
			if (user == null || !user.getString("password").equals(form.get("password"))) {
				return reply.put("status", 0);
			}
			return reply.put("id", user.getString("id")).put("name", user.getString("name"))
					.put("avatar_path", avatarUrl(user));
		case "updatepassword":
			user = find("users", "email", form.get("email"));
			if (user == null) {
				return reply.put("status", 0);
			}
			String password = newPassword();
			user.put("password", password);
			return reply.put("password", password);
		case "appGetInitializationInfo": {
			JSONArray news = new JSONArray();
			JSONArray categories = state.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				String category = categories.getJSONObject(i).getString("id");
				for (JSONObject item : page("news", category, null, true)) {
					news.put(news(item));
				}
			}
			return reply.put("resultsNewsCategory", categories).put("resultsNews", news);
		}
		case "appGetNews": {
			JSONArray news = new JSONArray();
			for (JSONObject item : page("news", form.get("category_id"), form.get("news_id"),
					"1".equals(form.get("is_new")))) {
				news.put(news(item));
			}
			return reply.put("news", news);
		}
		case "appGetScrollPictures": {
			JSONArray pictures = new JSONArray();
			JSONArray all = state.getJSONArray("scroll_pictures");
			for (int i = 0; i < all.length(); i++) {
				String id = all.getJSONObject(i).getString("id");
				pictures.put(new JSONObject().put("iphone_1", BASE + "/img/banner_" + id + ".png")
						.put("url", BASE + "/page/banner/" + id));
			}
			return reply.put("imageArray", pictures);
		}
		case "appGetScrollText": {
			JSONArray texts = new JSONArray();
			JSONArray all = state.getJSONArray("scroll_texts");
			for (int i = 0; i < all.length(); i++) {
				texts.put(new JSONObject().put("content", all.getString(i)));
			}
			return reply.put("scroll_text", texts);
		}
		case "appGetCategoryNumber":
			return reply.put("news_number", newer("news", form.get("news_id")))
					.put("events_number", newer("events", form.get("events_id")))
					.put("interview_number", newer("interviews", form.get("interview_id")));
		case "appGetInterview":
		case "appGetEvents": {
			String kind = action.equals("appGetInterview") ? "interviews" : "events";
			String cursor = form.get(kind.equals("interviews") ? "interview_id" : "events_id");
			JSONArray items = new JSONArray();
			for (JSONObject item : page(kind, null, cursor, false)) {
				JSONObject application = application(userId, item.getString("id"));
				if (!"1".equals(form.get("apply_status")) || application != null) {
					items.put(event(item, application));
				}
			}
			// An empty next page says "no more" with status 0, so that the list keeps its rows.
			if (cursor != null && items.length() == 0) {
				reply.put("status", 0);
			}
			return reply.put(kind.equals("interviews") ? "interview" : "events", items);
		}
		case "appApplyInterview":
		case "appApplyEvents":
		case "appWeixinPaySuccess": {
			String itemId = form.get(action.equals("appApplyInterview") ? "interview_id"
					: action.equals("appApplyEvents") ? "event_id" : "id");
			if (user == null || (find("interviews", "id", itemId) == null && find("events", "id", itemId) == null)) {
				return reply.put("status", 0);
			}
			JSONObject application = application(userId, itemId);
			if (application == null) {
				application = new JSONObject().put("user_id", userId).put("item_id", itemId);
				state.getJSONArray("applications").put(application);
			}
			application.put("current_state", "0");
			return reply;
		}
		case "appGetPersonalCenter": {
			JSONObject profile = new JSONObject();
			if (user == null) {
				return reply.put("status", 0).put("0", profile);
			}
			for (String key : PROFILE) {
				profile.put(key, user.getString(key));
			}
			return reply.put("0", profile.put("avatar_path", avatarUrl(user)));
		}
		case "appUpdatePersonalCenter":
			if (user == null) {
				return reply.put("status", 0);
			}
			for (String key : PROFILE) {
				String value = form.get(key.equals("name") ? "username" : key);
				if (key.equals("birthday") && value != null) {
					value = value.startsWith("null") ? null : value.substring(0, 10);
				}
				if (value != null) {
					user.put(key, value);
				}
			}
			if (files.containsKey("uploadfile")) {
				avatars.put(user.getString("id") + ".png", files.get("uploadfile"));
			}
			return reply;
		case "appGetMyMessages": {
			JSONArray messages = new JSONArray();
			JSONArray all = state.getJSONArray("messages");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject message = all.getJSONObject(i);
				if (message.getString("user_id").equals(userId)) {
					JSONObject item = find("events", "id", message.getString("content_id"));
					JSONObject shown = item == null ? event(new JSONObject(), null)
							: event(item, application(userId, item.getString("id")));
					for (String key : new String[] { "id", "content_id", "type", "content", "send_time", "isread" }) {
						shown.put(key, message.getString(key));
					}
					messages.put(shown);
				}
			}
			return reply.put("messages", messages);
		}
		case "appMessageRead": {
			JSONObject message = find("messages", "id", form.get("message_id"));
			if (message == null || !message.getString("user_id").equals(userId)) {
				return reply.put("status", 0);
			}
			message.put("isread", "1");
			return reply;
		}
		case "appGetPeriodical": {
			JSONArray periodicals = new JSONArray();
			JSONArray all = state.getJSONArray("periodicals");
			for (int i = 0; i < all.length() && i < 12; i++) {
				JSONObject item = all.getJSONObject(i);
				String id = item.getString("periodical_id");
				periodicals.put(new JSONObject(item.toString())
						.put("periodical_pic_src", BASE + "/img/periodical_" + id + ".png")
						.put("periodical_url", BASE + "/page/periodical/" + id));
			}
			return reply.put("periodical", periodicals);
		}
		default:
			return null;
		}
	}

	private static final String[] PROFILE = { "name", "sex", "birthday", "class", "school", "phone",
			"qq", "weibo", "weixin", "parents_a_title", "parents_b_title", "parents_a_name",
			"parents_b_name", "parents_a_phone", "parents_b_phone" };

	private JSONObject find(String list, String key, String value) throws JSONException {
		JSONArray all = state.getJSONArray(list);
		for (int i = 0; value != null && i < all.length(); i++) {
			if (value.equals(all.getJSONObject(i).optString(key))) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject application(String userId, String itemId) throws JSONException {
		JSONArray all = state.getJSONArray("applications");
		for (int i = 0; i < all.length(); i++) {
			JSONObject application = all.getJSONObject(i);
			if (application.getString("user_id").equals(userId)
					&& application.getString("item_id").equals(itemId)) {
				return application;
			}
		}
		return null;
	}

	/**
	 * Up to one page of a list, newest first: in the category if one is given, and beyond the
	 * cursor id if one is given (newer than it, or else older).
	 */
	private List<JSONObject> page(String list, String category, String cursor, boolean newer)
			throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray all = state.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			long id = item.getLong("id");
			if ((category == null || category.equals(item.optString("category_id")))
					&& (cursor == null || (newer ? id > Long.parseLong(cursor) : id < Long.parseLong(cursor)))) {
				items.add(item);
			}
		}
		items.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
		// Newer items are the ones just above the cursor, so that paging up leaves no gap.
		int from = newer && cursor != null ? Math.max(0, items.size() - PAGE) : 0;
		return items.subList(from, Math.min(items.size(), from + PAGE));
	}

	private int newer(String list, String id) throws JSONException {
		int count = 0;
		JSONArray all = state.getJSONArray(list);
		for (int i = 0; id != null && i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") > Long.parseLong(id)) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject news(JSONObject item) throws JSONException {
		String picture = item.optString("picture");
		return new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
				.put("summary", item.getString("summary"))
				.put("thumbnails", picture.isEmpty() ? "" : BASE + "/img/" + picture)
				.put("created_at", item.getString("created_at"))
				.put("category_id", item.getString("category_id"))
				.put("url", BASE + "/page/news/" + item.getString("id"));
	}

	/** An interview or event with the user's application state (all 12 keys the app reads). */
	private static JSONObject event(JSONObject item, JSONObject application) throws JSONException {
		String picture = item.optString("picture");
		return new JSONObject().put("id", item.optString("id")).put("title", item.optString("title"))
				.put("subject", item.optString("subject")).put("location", item.optString("location"))
				.put("cut_off_time", item.optString("cut_off_time")).put("date", item.optString("date"))
				.put("status", item.optString("status", "0")).put("price", item.optString("price", "0"))
				.put("url", item.has("id") ? BASE + "/page/event/" + item.getString("id") : "")
				.put("event_pic", picture.isEmpty() ? JSONObject.NULL : BASE + "/img/" + picture)
				.put("is_apply", application == null ? "0" : "1")
				.put("current_state", application == null ? "0" : application.getString("current_state"));
	}

	private static String avatarUrl(JSONObject user) throws JSONException {
		return BASE + "/avatar/" + user.getString("id") + ".png";
	}

	private static String newPassword() {
		String letters = "abcdefghjkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append(letters.charAt(random.nextInt(letters.length())));
		}
		return password.toString();
	}

	/** A 32 x 32 picture of one colour, taken from the name. */
	private static byte[] placeholder(String name) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Reads a url-encoded or multipart/form-data body. An empty value, a bare name and the text
	 * "null" are all taken as no value.
	 */
	private static void readForm(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> files)
			throws IOException {
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
			for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String value = part.substring(split + 4, part.length() - 2);
				String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=")) {
					files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					put(form, name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					put(form, URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	private static void put(Map<String, String> form, String name, String value) {
		if (!value.isEmpty() && !value.equals("null")) {
			form.put(name, value);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
