/*
 * Serves each HTTP exchange on a pool of daemon threads and answers the JSON-RPC calls of /mobile/
 * one at a time under a lock on the catalogue object, but it reads only one request object per
 * body and keeps a few rules of JSON-RPC 2.0 differently, as noted where they are handled.
 */
package stub;

// Stand-in of the app's JSON-RPC 2.0 API server (Core.API_URL, answered at /mobile/) and of the
// other hosts the app reads: the store page UpdateCheck scrapes (/store), VAST XML (/vast/ID.xml),
// impression and tracking pixels (/pixel/..., recorded in hits), thumbnails (/thumb/NAME.png) and
// media files (/media/NAME). Everything comes from the catalogue file stubs/catalogue.json (or the
// file named by -Dtelritia.stub.data); "{base}" in its URLs stands for url(). What is posted
// (comments, users, contact messages) is kept in memory for the server's life.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	private static final String[] EVENTS = {"creativeView", "start", "fullscreen", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
	private static final String[] DETAILS = {"production", "rating", "description", "actors", "director", "producent", "genres"};

	/** The catalogue as loaded; what is posted is added to it. Tests may change it. */
	public final JSONObject data;
	/** Path (and query) of every /pixel/ hit, and "videoPixel/ID" for every videoPixel call, in order. */
	public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	/** Messages sent by contact: {fullName, email, body}. */
	public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final HttpServer server;
	private final ExecutorService executor;

	private static class RpcError extends Exception {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private ApiServer(HttpServer server, JSONObject data) throws JSONException {
		this.server = server;
		this.data = data;
		for (String type : new String[] {"movies", "series"}) {
			for (JSONObject v : objects(data.getJSONArray(type))) {
				v.put("type", type);
			}
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	public static ApiServer start(int port) {
		String path = System.getProperty("telritia.stub.data", "stubs/catalogue.json");
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			ApiServer api = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
			api.server.start();
			return api;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(path + ": " + e.getMessage(), e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ApiServer at " + api.url());
		System.out.println("-Dtelritia.api.url=" + api.url() + "mobile/?device=android&app=com.telritia -Dtelritia.store.url=" + api.url() + "store");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/plain; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/mobile/") && "POST".equals(ex.getRequestMethod())) {
				type = "application/json; charset=utf-8";
				body = bytes(rpc(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
			} else if (path.startsWith("/thumb/") && path.endsWith(".png")) {
				type = "image/png";
				body = png(path);
			} else if (path.equals("/store")) {
				type = "text/html; charset=utf-8";
				body = bytes("<html><body><div itemprop=\"softwareVersion\"> " + data.optString("store_version") + " </div></body></html>");
			} else if (path.startsWith("/vast/") && (body = vast(path.substring(6).replace(".xml", ""))) != null) {
				type = "application/xml; charset=utf-8";
			} else if (path.startsWith("/pixel/")) {
				hits.add(ex.getRequestURI().toString());
				body = new byte[0];
			} else if (path.startsWith("/media/") && isMedia(path.substring(7))) {
				type = "video/mp4";
				body = bytes("media " + path);
			} else {
				status = 404;
				body = bytes("Not found");
			}
		} catch (Exception e) {
			// Any exception from rpc other than RpcError or JSONException ends up here, so such a
			// call gets plain text with HTTP 500 instead of a JSON-RPC 2.0 error object with code
			// -32603 Internal error.
			status = 500;
			body = bytes(String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String rpc(String text) throws JSONException {
		JSONObject answer = new JSONObject().put("jsonrpc", "2.0");
		Object id = JSONObject.NULL;
		try {
			JSONObject request;
			try {
				// A body holding a JSON array, which JSON-RPC 2.0 takes as a batch of calls
				// answered by an array of responses, fails here and gets -32700 Parse error.
				request = new JSONObject(text);
			} catch (JSONException e) {
				throw new RpcError(-32700, "Parse error");
			}
			// A request without id is still answered here, with id null, whereas JSON-RPC 2.0
			// sends no response at all to such a notification.
			id = request.has("id") ? request.get("id") : JSONObject.NULL;
			// Params given by name, as a JSON object, read as no params here, so the method then
			// fails with -32602 when it reads them, though JSON-RPC 2.0 allows named params.
			JSONArray params = request.optJSONArray("params");
			synchronized (data) {
				// A missing method reads as the empty string and ends in -32601 Method not found,
				// where JSON-RPC 2.0 names -32600 Invalid Request; the jsonrpc member of the
				// request is not checked.
				answer.put("result", call(request.optString("method"), params == null ? new JSONArray() : params));
			}
		} catch (RpcError e) {
			answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
		} catch (JSONException e) {
			answer.put("error", new JSONObject().put("code", -32602).put("message", "Invalid params: " + e.getMessage()));
		}
		return answer.put("id", id).toString().replace("{base}", url());
	}

	private Object call(String method, JSONArray p) throws JSONException, RpcError {
		switch (method) {
		case "getTypeCount":
			return new JSONObject().put("movies", list("movies").size()).put("series", list("series").size()).put("top", top().size());
		case "getMovieList":
			return items(page(list("movies"), p.getInt(0), p.getInt(1)));
		case "getSeriesList":
			return items(page(list("series"), p.getInt(0), p.getInt(1)));
		case "getVideoTopList":
			return items(page(top(), p.getInt(0), p.getInt(1)));
		case "search": {
			String text = lower(p.getString(0));
			return items(page(filter(list(null), v -> lower(v.optString("title")).contains(text)), p.getInt(1), p.getInt(2)));
		}
		case "getVideoListByGenreId": {
			String genre = genre(g -> g.optInt("id") == p.optInt(0)).getString("title");
			return items(page(filter(list(null), v -> genres(v).contains(genre)), p.getInt(1), p.getInt(2)));
		}
		case "getMovieId":
			return detail(video("movies", p.getInt(0)));
		case "getSeriesId": {
			JSONObject series = video("series", p.getInt(0));
			return detail(series).put("episodes_count", series.getJSONArray("episodes").length()).put("episodes_updated", series.optLong("updated"));
		}
		case "getSeriesEpisodeList":
			return episodes(video("series", p.getInt(0)), p.getInt(1), p.getInt(2));
		case "getGenreList": {
			JSONArray genres = new JSONArray();
			for (JSONObject g : objects(data.getJSONArray("genres"))) {
				genres.put(genre(g));
			}
			return genres;
		}
		case "getGenreByTitle": {
			String title = p.getString(0).trim();
			return genre(genre(g -> g.optString("title").equalsIgnoreCase(title)));
		}
		case "getComments":
			return comments(p.getInt(0), p.getInt(1), 0);
		case "addComment":
			if (p.length() == 3) {
				return new JSONArray().put(new JSONObject().put("status", addComment(p.getInt(0), p.getInt(1), 0, p.getString(2))));
			}
			return new JSONObject().put("status", addComment(p.getInt(0), p.getInt(1), p.getInt(2), p.getString(3)));
		case "contact":
			messages.add(new JSONObject().put("fullName", p.getString(0)).put("email", p.getString(1)).put("body", p.getString(2)));
			return new JSONArray().put(new JSONObject().put("response", "ok"));
		case "register":
			return register(p.getString(0), p.getString(1), p.getString(2), p.getString(3), p.getString(4));
		case "login": {
			JSONObject user = user(p.getString(0));
			boolean ok = user != null && user.optString("password").equalsIgnoreCase(p.getString(1));
			return new JSONObject().put("status", ok ? "success" : "error")
					.put("message", ok ? "Witaj, " + user.getString("login") + "!" : "Błędny login lub hasło.");
		}
		case "getMisavo": {
			JSONObject video = video(null, p.getInt(0));
			return new JSONObject().put("misavo", video != null && video.optBoolean("misavo"));
		}
		case "getVideoFileLink": {
			JSONObject file = file(p.getInt(0), p.getInt(1));
			String quality = p.getString(2);
			int part = p.getInt(3);
			JSONObject link = new JSONObject();
			if (file != null && quality(quality) != null && part >= 1 && part <= (file.optInt("parts") == 1 ? 2 : 1)) {
				link.put("link", link(file, quality, part));
			}
			return link;
		}
		case "getVideoQualities": {
			JSONObject file = file(p.getInt(0), p.getInt(1));
			JSONArray qualities = new JSONArray();
			for (JSONObject q : file == null ? new ArrayList<JSONObject>() : objects(data.getJSONArray("qualities"))) {
				qualities.put(new JSONObject().put("quality", q.getString("quality")).put("title", q.getString("title"))
						.put("link", link(file, q.getString("quality"), 1)));
			}
			return qualities;
		}
		case "getVideoPixels": {
			int videos = p.getInt(0), episodes = p.getInt(1);
			List<JSONObject> found = filter(objects(data.getJSONArray("pixels")), x -> x.optInt("videos_id") == videos && x.optInt("episodes_id") == episodes);
			Collections.sort(found, Comparator.comparingInt(x -> x.optInt("pos")));
			JSONArray pixels = new JSONArray();
			for (JSONObject x : found) {
				pixels.put(new JSONObject().put("id", x.getInt("id")).put("pos", x.getInt("pos")));
			}
			return pixels;
		}
		case "videoPixel": {
			int id = p.getInt(0);
			if (filter(objects(data.getJSONArray("pixels")), x -> x.optInt("id") == id).isEmpty()) {
				throw new RpcError(-32000, "No such pixel");
			}
			hits.add("videoPixel/" + id);
			return new JSONObject().put("status", "ok");
		}
		case "getVast": {
			JSONArray vast = new JSONArray();
			for (JSONObject v : objects(data.getJSONArray("vast"))) {
				if (strings(v.getJSONArray("videos")).contains(p.getString(0))) {
					vast.put(new JSONObject().put("link", "{base}vast/" + v.getInt("id") + ".xml").put("count", v.getJSONArray("media").length()));
				}
			}
			return vast;
		}
		default:
			throw new RpcError(-32601, "Method not found: " + method);
		}
	}

	/** Movies ("movies"), series ("series") or both (null), newest first. */
	private List<JSONObject> list(String type) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String t : new String[] {"movies", "series"}) {
			if (type == null || type.equals(t)) {
				list.addAll(objects(data.getJSONArray(t)));
			}
		}
		Collections.sort(list, Comparator.comparingLong(v -> -v.optLong("published")));
		return list;
	}

	private List<JSONObject> top() throws JSONException {
		List<JSONObject> top = filter(list(null), v -> v.has("top"));
		Collections.sort(top, Comparator.comparingInt(v -> v.optInt("top")));
		return top;
	}

	private static <T> List<T> page(List<T> list, int limit, int page) {
		int from = Math.min(Math.max(page - 1, 0) * Math.max(limit, 0), list.size());
		return list.subList(from, Math.min(from + Math.max(limit, 0), list.size()));
	}

	/** The video of that type (either when null) and id: null when there is none if type is null, else an error. */
	private JSONObject video(String type, int id) throws JSONException, RpcError {
		for (JSONObject v : list(type)) {
			if (v.optInt("id") == id) {
				return v;
			}
		}
		if (type == null) {
			return null;
		}
		throw new RpcError(-32000, "No such video: " + id);
	}

	private JSONArray items(List<JSONObject> videos) throws JSONException {
		JSONArray items = new JSONArray();
		for (JSONObject v : videos) {
			items.put(item(v));
		}
		return items;
	}

	private JSONObject item(JSONObject v) throws JSONException {
		boolean series = v.optString("type").equals("series");
		boolean isNew = v.optBoolean("isNew");
		if (series) {
			isNew = !filter(objects(v.getJSONArray("episodes")), e -> e.optInt("new") == 1).isEmpty();
		}
		return new JSONObject().put("id", v.getInt("id")).put("partners_id", v.optInt("partners_id")).put("title", v.getString("title"))
				.put("year", v.optString("year")).put("thumb", v.optString("thumb")).put("published", v.optLong("published")).put("isNew", isNew)
				.put("type", v.getString("type")).put("episodesCount", series ? v.getJSONArray("episodes").length() : 0);
	}

	private JSONObject detail(JSONObject v) throws JSONException {
		JSONObject o = item(v);
		for (String key : DETAILS) {
			o.put(key, v.optString(key));
		}
		int duration = v.optInt("duration");
		return o.put("duration", duration).put("duration_full", (duration >= 60 ? duration / 60 + " godz. " : "") + duration % 60 + " min.")
				.put("comments_available", v.optInt("comments_available", 1)).put("comments_count", countComments(v.getInt("id"), 0))
				.put("updated", v.optLong("updated")).put("parts", v.optInt("parts"));
	}

	private JSONArray episodes(JSONObject series, int limit, int page) throws JSONException {
		List<JSONObject> all = objects(series.getJSONArray("episodes"));
		JSONArray episodes = new JSONArray();
		for (JSONObject e : page(all, limit, page)) {
			int season = e.optInt("season", 1), nr = e.optInt("nr");
			episodes.put(new JSONObject().put("episode_id", e.getInt("id")).put("episode_name", String.format(Locale.ROOT, "S%02dE%02d", season, nr))
					.put("episode_nr", nr).put("episode_real_nr", all.indexOf(e) + 1).put("episode_title", e.optString("title"))
					.put("episode_comments_count", countComments(series.getInt("id"), e.getInt("id"))).put("episode_new", e.optInt("new")));
		}
		return episodes;
	}

	private List<String> genres(JSONObject v) {
		List<String> genres = new ArrayList<String>();
		for (String g : v.optString("genres").split(",")) {
			genres.add(g.trim());
		}
		return genres;
	}

	private JSONObject genre(Predicate<JSONObject> test) throws JSONException, RpcError {
		for (JSONObject g : objects(data.getJSONArray("genres"))) {
			if (test.test(g)) {
				return g;
			}
		}
		throw new RpcError(-32000, "No such genre");
	}

	private JSONObject genre(JSONObject g) throws JSONException {
		String title = g.getString("title");
		return new JSONObject().put("id", g.getInt("id")).put("title", title).put("videos_count", filter(list(null), v -> genres(v).contains(title)).size());
	}

	private int countComments(int videos, int episodes) throws JSONException {
		return filter(objects(data.getJSONArray("comments")), c -> c.optInt("videos_id") == videos && c.optInt("episodes_id") == episodes).size();
	}

	/** The comments under parent (0: top level), newest first, each top-level one with its answers. */
	private JSONArray comments(int videos, int episodes, int parent) throws JSONException {
		List<JSONObject> found = filter(objects(data.getJSONArray("comments")),
				c -> c.optInt("videos_id") == videos && c.optInt("episodes_id") == episodes && c.optInt("parent_id") == parent);
		Collections.sort(found, Comparator.comparingInt(c -> -c.optInt("id")));
		JSONArray comments = new JSONArray();
		for (JSONObject c : found) {
			JSONObject user = null;
			for (JSONObject u : objects(data.getJSONArray("users"))) {
				if (u.optInt("id") == c.optInt("users_id")) {
					user = u;
				}
			}
			JSONObject o = new JSONObject().put("id", c.getInt("id")).put("users_id", c.optInt("users_id"))
					.put("login", user == null ? "anonim" : user.getString("login")).put("email", user == null ? "" : user.optString("email"))
					.put("content", c.getString("content")).put("vote", c.optInt("vote")).put("vote_count", c.optInt("vote_count"))
					.put("avatar", user == null ? "" : user.optString("avatar")).put("created", c.optString("created"));
			if (parent > 0) {
				o.put("parent_id", parent);
			} else {
				JSONArray answers = comments(videos, episodes, c.getInt("id"));
				if (answers.length() > 0) {
					o.put("answers", answers);
				}
			}
			comments.put(o);
		}
		return comments;
	}

	/** Stores an anonymous comment; "ok", or "error" for empty content or an unknown parent. */
	private String addComment(int videos, int episodes, int parent, String content) throws JSONException {
		JSONArray comments = data.getJSONArray("comments");
		int id = 0;
		boolean parentFound = parent == 0;
		for (JSONObject c : objects(comments)) {
			id = Math.max(id, c.getInt("id"));
			parentFound |= c.getInt("id") == parent && c.optInt("videos_id") == videos && c.optInt("episodes_id") == episodes;
		}
		if (content.trim().isEmpty() || !parentFound) {
			return "error";
		}
		comments.put(new JSONObject().put("id", id + 1).put("videos_id", videos).put("episodes_id", episodes).put("parent_id", parent)
				.put("users_id", 0).put("content", content.trim()).put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date())));
		return "ok";
	}

	private JSONObject user(String login) throws JSONException {
		for (JSONObject u : objects(data.getJSONArray("users"))) {
			if (u.getString("login").equalsIgnoreCase(login.trim())) {
				return u;
			}
		}
		return null;
	}

	private JSONObject register(String login, String password, String email, String gender, String locale) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		if (user(login) != null) {
			return new JSONObject().put("status", "error").put("message", "Login " + login.trim() + " jest już zajęty.");
		}
		users.put(new JSONObject().put("id", users.length() + 1).put("login", login.trim()).put("password", password).put("email", email)
				.put("gender", gender).put("locale", locale).put("avatar", ""));
		return new JSONObject().put("status", "success").put("message", "Konto " + login.trim() + " zostało założone.");
	}

	/** The movie (episodes 0) or the episode of a series that has media files, or null. */
	private JSONObject file(int videos, int episodes) throws JSONException, RpcError {
		JSONObject video = video(null, videos), file = null;
		if (video != null && !video.has("episodes")) {
			file = episodes == 0 ? video : null;
		} else if (video != null) {
			for (JSONObject e : objects(video.getJSONArray("episodes"))) {
				file = e.optInt("id") == episodes ? e : file;
			}
		}
		return file != null && file.has("media") ? file : null;
	}

	private JSONObject quality(String quality) throws JSONException {
		for (JSONObject q : objects(data.getJSONArray("qualities"))) {
			if (q.getString("quality").equals(quality)) {
				return q;
			}
		}
		return null;
	}

	private static String link(JSONObject file, String quality, int part) {
		return "{base}media/" + file.optString("media") + "-" + quality + "-" + part + ".mp4";
	}

	/** Whether /media/NAME is one of the links the data gives (files of every quality and part, ad media). */
	private boolean isMedia(String name) throws JSONException {
		String link = "{base}media/" + name;
		for (JSONObject v : objects(data.getJSONArray("vast"))) {
			if (strings(v.getJSONArray("media")).contains(link)) {
				return true;
			}
		}
		List<JSONObject> files = list("movies");
		for (JSONObject s : list("series")) {
			files.addAll(objects(s.getJSONArray("episodes")));
		}
		for (JSONObject f : files) {
			for (JSONObject q : f.has("media") ? objects(data.getJSONArray("qualities")) : new ArrayList<JSONObject>()) {
				for (int part = 1; part <= (f.optInt("parts") == 1 ? 2 : 1); part++) {
					if (link(f, q.getString("quality"), part).equals(link)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The VAST XML of entry id: one linear Ad per media file, with its impression and tracking pixels. */
	private byte[] vast(String id) throws JSONException {
		for (JSONObject v : objects(data.getJSONArray("vast"))) {
			if (String.valueOf(v.getInt("id")).equals(id)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">\n");
				JSONArray media = v.getJSONArray("media");
				for (int i = 0; i < media.length(); i++) {
					String pixel = url() + "pixel/vast/" + id + "/" + i + "/";
					xml.append("<Ad id=\"").append(id).append('-').append(i).append("\"><InLine><AdSystem>stub</AdSystem><Impression>")
							.append(pixel).append("impression</Impression><Creatives><Creative><Linear><Duration>00:00:15</Duration><TrackingEvents>\n");
					for (String event : EVENTS) {
						xml.append("<Tracking event=\"").append(event).append("\">").append(pixel).append(event).append("</Tracking>\n");
					}
					xml.append("</TrackingEvents><MediaFiles><MediaFile>").append(media.getString(i).replace("{base}", url()))
							.append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>\n");
				}
				return bytes(xml.append("</VAST>\n").toString());
			}
		}
		return null;
	}

	/** A small solid PNG, its colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(0x40 + (name.hashCode() & 0x7f), 0x40 + (name.hashCode() >> 8 & 0x7f), 0x40 + (name.hashCode() >> 16 & 0x7f)).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	private static List<JSONObject> filter(List<JSONObject> list, Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (test.test(o)) {
				found.add(o);
			}
		}
		return found;
	}

	private static String lower(String text) {
		return text.toLowerCase(Locale.ROOT);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
