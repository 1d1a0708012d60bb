/*
 * Stand-in for the Twitter-style service the app talks to, which can't be had here. A small HTTP
 * server on 127.0.0.1 that keeps users, tweets, likes, retweets, direct messages, lists, saved
 * searches, follows, blocks and media in memory and answers the v1.1 JSON that twitter4j parses,
 * for the endpoints the app calls and no others. Its sign-in is a plain stand-in: the request token
 * is approved at once, and the account it signs in is named by that token. Images it serves are
 * plain placeholders. Twitter4j is pointed at it by its own twitter4j.* settings.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

public class StandInService {
	/** The port of twitter4j.properties. */
	public static final int PORT = 18980;
	private static StandInService running;

	public final Map<Long, User> users = new LinkedHashMap<>();
	public final Map<Long, Tweet> tweets = new LinkedHashMap<>();
	public final Map<Long, Message> messages = new LinkedHashMap<>();
	public final Map<Long, ListOf> lists = new LinkedHashMap<>();
	public final Map<Long, String> savedSearches = new LinkedHashMap<>();
	public final Map<String, Long> accessTokens = new HashMap<>();
	private final AtomicLong ids = new AtomicLong(1000);
	private final String base;
	private HttpServer server;

	public static class User {
		public long id;
		public String screenName, name, description = "", location = "", url = "";
		public boolean isProtected;
		public final Set<Long> following = new LinkedHashSet<>(), blocking = new LinkedHashSet<>(), muting = new LinkedHashSet<>(), noRetweets = new LinkedHashSet<>();
		public final Set<Long> likes = new LinkedHashSet<>();
	}

	public static class Tweet {
		public long id, userId, inReplyTo = -1, retweetOf = -1;
		public String text, quotedUrl;
		public Date createdAt = new Date();
		public final List<Long> media = new ArrayList<>();
	}

	public static class Message {
		public long id, senderId, recipientId, media = -1;
		public String text;
		public Date createdAt = new Date();
	}

	public static class ListOf {
		public long id, ownerId;
		public String name, description;
		public boolean isPublic;
		public final Set<Long> members = new LinkedHashSet<>();
	}

	private StandInService(String base) {
		this.base = base;
	}

	/** The one server of this process, started on first use. */
	public static synchronized StandInService start() throws IOException {
		if (running == null) {
			running = new StandInService("http://127.0.0.1:" + PORT);
			running.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			running.server.createContext("/", running::handle);
			running.server.start();
		}
		return running;
	}

	public synchronized void reset() {
		users.clear();
		tweets.clear();
		messages.clear();
		lists.clear();
		savedSearches.clear();
		accessTokens.clear();
	}

	public synchronized User addUser(String screenName) {
		User user = new User();
		user.id = ids.incrementAndGet();
		user.screenName = screenName;
		user.name = Character.toUpperCase(screenName.charAt(0)) + screenName.substring(1);
		users.put(user.id, user);
		return user;
	}

	public synchronized User user(String screenName) {
		for (User user : users.values()) {
			if (user.screenName.equalsIgnoreCase(screenName)) {
				return user;
			}
		}
		return null;
	}

	public synchronized Tweet addTweet(User author, String text) {
		Tweet tweet = new Tweet();
		tweet.id = ids.incrementAndGet();
		tweet.userId = author.id;
		tweet.text = text;
		tweet.createdAt = new Date(1_700_000_000_000L + tweet.id * 1000);
		tweets.put(tweet.id, tweet);
		return tweet;
	}

	public synchronized ListOf addList(User owner, String name, User... members) {
		ListOf list = new ListOf();
		list.id = ids.incrementAndGet();
		list.ownerId = owner.id;
		list.name = name;
		list.isPublic = true;
		list.description = "";
		for (User member : members) {
			list.members.add(member.id);
		}
		lists.put(list.id, list);
		return list;
	}

	public synchronized Message addMessage(User sender, User recipient, String text) {
		Message message = new Message();
		message.id = ids.incrementAndGet();
		message.senderId = sender.id;
		message.recipientId = recipient.id;
		message.text = text;
		message.createdAt = new Date(1_700_000_000_000L + message.id * 1000);
		messages.put(message.id, message);
		return message;
	}

	/** An access token that signs the user in, as if they had authorized the app. */
	public synchronized String tokenFor(User user) {
		String token = user.id + "-access";
		accessTokens.put(token, user.id);
		return token;
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			String path = exchange.getRequestURI().getPath();
			Object body;
			synchronized (this) {
				body = route(exchange, path, params);
			}
			if (body == null) {
				respond(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}".getBytes(StandardCharsets.UTF_8));
			} else if (body instanceof byte[]) {
				respond(exchange, 200, "image/png", (byte[]) body);
			} else if (body instanceof Redirect) {
				exchange.getResponseHeaders().add("Location", ((Redirect) body).location);
				respond(exchange, 302, "text/plain", new byte[0]);
			} else {
				respond(exchange, 200, body instanceof String ? "text/plain" : "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Failure failure) {
			respond(exchange, failure.status, "application/json", ("{\"errors\":[{\"code\":" + failure.code + ",\"message\":\"" + failure.getMessage() + "\"}]}").getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static class Failure extends RuntimeException {
		final int status, code;

		Failure(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	static class Redirect {
		final String location;

		Redirect(String location) {
			this.location = location;
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		} else if (type.startsWith("application/json")) {
			params.put("json", new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("multipart/form-data")) {
			params.put("multipart_size", String.valueOf(body.length));
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth);
			if (m.find()) {
				params.put("oauth_token", URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * The real service checks the OAuth signature of each request. This stub only looks up the
	 * oauth_token that params took from the Authorization header and ignores any signature. A
	 * token missing from accessTokens still gives error 89 with status 401, as the real service
	 * does.
	 */
	private User me(Map<String, String> params) {
		Long id = accessTokens.get(params.get("oauth_token"));
		if (id == null) {
			throw new Failure(401, 89, "Invalid or expired token.");
		}
		return users.get(id);
	}

	private User target(Map<String, String> params) {
		User user = params.containsKey("user_id") ? users.get(Long.parseLong(params.get("user_id")))
				: params.containsKey("screen_name") ? user(params.get("screen_name")) : null;
		if (user == null) {
			throw new Failure(404, 50, "User not found.");
		}
		return user;
	}

	private Tweet tweet(long id) {
		Tweet tweet = tweets.get(id);
		if (tweet == null) {
			throw new Failure(404, 144, "No status found with that ID.");
		}
		return tweet;
	}

	private long id(Map<String, String> params, String name) {
		return Long.parseLong(params.get(name));
	}

	private static long idIn(String path) {
		Matcher m = Pattern.compile("/(\\d+)\\.json$").matcher(path);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}

	private Object route(HttpExchange exchange, String path, Map<String, String> p) throws JSONException {
		// sign-in
		if (path.equals("/oauth/request_token")) {
			String token = "request-" + ids.incrementAndGet();
			return "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true";
		}
		if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
			return new Redirect("sobacha://oauth_callback?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + p.get("oauth_token"));
		}
		if (path.equals("/oauth/access_token")) {
			String request = p.getOrDefault("oauth_verifier", p.get("oauth_token"));
			String screenName = "user" + request.replaceAll("\\D", "");
			User user = user(screenName) != null ? user(screenName) : addUser(screenName);
			String token = tokenFor(user);
			return "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&user_id=" + user.id + "&screen_name=" + user.screenName;
		}
		// images
		if (path.startsWith("/media/") || path.startsWith("/profile_images/") || path.startsWith("/profile_banners/")) {
			return PLACEHOLDER_PNG;
		}
		if (!path.startsWith("/1.1/") && !path.startsWith("/dm/")) {
			return null;
		}
		User me = me(p);
		if (path.startsWith("/dm/")) {
			return PLACEHOLDER_PNG;
		}
		String api = path.substring(5);
		switch (api) {
			case "account/verify_credentials.json":
				return user(me, me);
			case "users/show.json":
				return user(target(p), me);
			case "users/lookup.json": {
				JSONArray result = new JSONArray();
				// The real lookup also takes screen_name. Here only user_id is read, so a request
				// without it fails on the null and is answered with status 500. Ids of unknown
				// users are skipped, as on the real service.
				for (String id : p.get("user_id").split(",")) {
					User user = users.get(Long.parseLong(id));
					if (user != null) {
						result.put(user(user, me));
					}
				}
				return result;
			}
			case "statuses/home_timeline.json":
				return timeline(p, me, t -> t.userId == me.id || me.following.contains(t.userId));
			case "statuses/mentions_timeline.json":
				return timeline(p, me, t -> t.text.toLowerCase(Locale.ROOT).contains("@" + me.screenName.toLowerCase(Locale.ROOT)));
			case "statuses/user_timeline.json": {
				User user = target(p);
				return timeline(p, me, t -> t.userId == user.id);
			}
			case "favorites/list.json": {
				User user = p.containsKey("user_id") ? target(p) : me;
				return timeline(p, me, t -> user.likes.contains(t.id));
			}
			case "statuses/update.json": {
				// The real service rejects a duplicate status with error 187 and an over-long one
				// with error 186. This stub stores any text with no such check.
				if (p.getOrDefault("status", "").isEmpty() && !p.containsKey("media_ids")) {
					throw new Failure(403, 170, "Missing required parameter: status.");
				}
				Tweet tweet = addTweet(me, p.get("status"));
				tweet.createdAt = new Date();
				if (p.containsKey("in_reply_to_status_id")) {
					tweet.inReplyTo = id(p, "in_reply_to_status_id");
				}
				if (p.containsKey("media_ids")) {
					for (String id : p.get("media_ids").split(",")) {
						tweet.media.add(Long.parseLong(id));
					}
				}
				tweet.quotedUrl = p.get("attachment_url");
				return status(tweet, me);
			}
			case "media/upload.json": {
				// The uploaded body is neither stored nor decoded: only its byte count, kept by
				// params as multipart_size, is reported. The image is always described as an 8 by
				// 8 PNG, whatever was sent.
				long id = ids.incrementAndGet();
				return new JSONObject().put("media_id", id).put("media_id_string", String.valueOf(id))
						.put("size", Long.parseLong(p.getOrDefault("multipart_size", "0")))
						.put("image", new JSONObject().put("image_type", "image/png").put("w", 8).put("h", 8));
			}
			case "favorites/create.json":
				// Liking an already liked tweet succeeds here and returns the status again. The
				// real service answers that with error 139.
				me.likes.add(tweet(id(p, "id")).id);
				return status(tweets.get(id(p, "id")), me);
			case "favorites/destroy.json":
				me.likes.remove(tweet(id(p, "id")).id);
				return status(tweets.get(id(p, "id")), me);
			case "friends/ids.json":
				return ids(me.following);
			case "blocks/ids.json":
				return ids(me.blocking);
			case "mutes/users/ids.json":
				return ids(me.muting);
			case "friendships/no_retweets/ids.json":
				return new JSONArray(new ArrayList<>(me.noRetweets));
			case "lists/list.json": {
				JSONArray result = new JSONArray();
				for (ListOf list : lists.values()) {
					if (list.ownerId == me.id || list.members.contains(me.id)) {
						result.put(list(list, me));
					}
				}
				return result;
			}
			case "lists/statuses.json": {
				ListOf list = lists.get(id(p, "list_id"));
				return timeline(p, me, t -> list.members.contains(t.userId));
			}
			case "lists/members.json": {
				JSONArray result = new JSONArray();
				// The real endpoint pages members by count and cursor. This stub returns every
				// member at once with next_cursor 0.
				for (long member : lists.get(id(p, "list_id")).members) {
					result.put(user(users.get(member), me));
				}
				return new JSONObject().put("users", result).put("next_cursor", 0).put("previous_cursor", 0);
			}
			case "lists/create.json": {
				if (p.getOrDefault("name", "").isEmpty()) {
					throw new Failure(403, 25, "Missing required parameter: name.");
				}
				ListOf list = new ListOf();
				list.id = ids.incrementAndGet();
				list.ownerId = me.id;
				list.name = p.get("name");
				list.isPublic = !"private".equals(p.get("mode"));
				list.description = p.getOrDefault("description", "");
				lists.put(list.id, list);
				return list(list, me);
			}
			case "lists/update.json": {
				ListOf list = lists.get(id(p, "list_id"));
				list.name = p.getOrDefault("name", list.name);
				list.isPublic = !"private".equals(p.get("mode"));
				list.description = p.getOrDefault("description", list.description);
				return list(list, me);
			}
			case "lists/destroy.json":
				return list(lists.remove(id(p, "list_id")), me);
			case "followers/list.json":
			case "friends/list.json": {
				User user = target(p);
				List<User> related = api.startsWith("followers")
						? users.values().stream().filter(u -> u.following.contains(user.id)).collect(Collectors.toList())
						: user.following.stream().map(users::get).collect(Collectors.toList());
				// The cursor here is a plain offset into the related users, not the real service's
				// opaque cursor. The default of -1 is raised to 0. With 45 followers and count 20,
				// the cursors run 0, 20, 40, and then 0 marks the end.
				int from = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "-1")));
				int count = Integer.parseInt(p.getOrDefault("count", "20"));
				JSONArray page = new JSONArray();
				for (int i = from; i < Math.min(related.size(), from + count); i++) {
					page.put(user(related.get(i), me));
				}
				long next = from + count < related.size() ? from + count : 0;
				return new JSONObject().put("users", page).put("next_cursor", next).put("previous_cursor", 0);
			}
			case "friendships/show.json": {
				User source = users.get(id(p, "source_id"));
				User target = users.get(id(p, "target_id"));
				return relationship(source, target);
			}
			case "friendships/create.json":
				me.following.add(target(p).id);
				return user(target(p), me);
			case "friendships/destroy.json":
				me.following.remove(target(p).id);
				return user(target(p), me);
			case "blocks/destroy.json":
				me.blocking.remove(target(p).id);
				return user(target(p), me);
			case "friendships/update.json": {
				User target = target(p);
				if ("false".equals(p.get("retweets"))) {
					me.noRetweets.add(target.id);
				} else {
					me.noRetweets.remove(target.id);
				}
				return relationship(me, target);
			}
			case "search/tweets.json": {
				String q = p.get("q");
				boolean noRetweets = q.contains("-filter:nativeretweets");
				// The real search understands many operators. This stub knows only
				// -filter:nativeretweets and treats the rest of the query as one lowercase
				// substring of the tweet text. For example, "soba ramen" finds only text with
				// those two words side by side.
				String words = q.replace("-filter:nativeretweets", "").trim().toLowerCase(Locale.ROOT);
				JSONArray statuses = timeline(p, me, t -> (!noRetweets || t.retweetOf < 0)
						&& t.text.toLowerCase(Locale.ROOT).contains(words));
				return new JSONObject().put("statuses", statuses).put("search_metadata", new JSONObject().put("query", q).put("count", statuses.length()));
			}
			case "users/search.json": {
				String q = p.get("q").toLowerCase(Locale.ROOT);
				int page = Integer.parseInt(p.getOrDefault("page", "1"));
				List<User> found = users.values().stream().filter(u -> u.screenName.toLowerCase(Locale.ROOT).contains(q)
						|| u.name.toLowerCase(Locale.ROOT).contains(q)).collect(Collectors.toList());
				JSONArray result = new JSONArray();
				for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) {
					result.put(user(found.get(i), me));
				}
				return result;
			}
			case "saved_searches/list.json": {
				JSONArray result = new JSONArray();
				for (Map.Entry<Long, String> search : savedSearches.entrySet()) {
					result.put(savedSearch(search.getKey(), search.getValue()));
				}
				return result;
			}
			case "saved_searches/create.json": {
				long id = ids.incrementAndGet();
				savedSearches.put(id, p.get("query"));
				return savedSearch(id, p.get("query"));
			}
			case "trends/available.json":
				// The real endpoint lists many locations, while this stub always gives these two.
				return new JSONArray().put(place("Worldwide", 1)).put(place("Tokyo", 1118370));
			case "trends/place.json": {
				JSONArray trends = new JSONArray();
				for (String word : trendingWords()) {
					trends.put(new JSONObject().put("name", word).put("query", word).put("url", base + "/search?q=" + word));
				}
				return new JSONArray().put(new JSONObject().put("trends", trends).put("as_of", "2026-12-16T00:00:00Z")
						.put("created_at", "2026-12-16T00:00:00Z").put("locations", new JSONArray().put(place(p.get("id"), Integer.parseInt(p.get("id"))))));
			}
			case "direct_messages/events/list.json": {
				JSONArray events = new JSONArray();
				messages.values().stream().filter(m -> m.senderId == me.id || m.recipientId == me.id)
						.sorted(Comparator.comparing((Message m) -> m.id).reversed()).forEach(m -> events.put(message(m)));
				return new JSONObject().put("events", events);
			}
			case "direct_messages/events/new.json": {
				JSONObject create = new JSONObject(p.get("json")).getJSONObject("event").getJSONObject("message_create");
				Message message = addMessage(me, users.get(create.getJSONObject("target").getLong("recipient_id")),
						create.getJSONObject("message_data").getString("text"));
				return new JSONObject().put("event", message(message));
			}
			case "direct_messages/events/destroy.json":
				// The real deletion answers 204 with no body. Here the empty string makes handle
				// send status 200 with no body.
				messages.remove(id(p, "id"));
				return "";
			case "account/update_profile.json":
				me.name = p.getOrDefault("name", me.name);
				me.url = p.getOrDefault("url", me.url);
				me.location = p.getOrDefault("location", me.location);
				me.description = p.getOrDefault("description", me.description);
				return user(me, me);
			case "account/update_profile_image.json":
				return user(me, me);
			default:
				break;
		}
		if (api.startsWith("statuses/show/")) {
			return status(tweet(idIn(api)), me);
		}
		if (api.startsWith("statuses/destroy/")) {
			Tweet tweet = tweet(idIn(api));
			if (tweet.userId != me.id) {
				throw new Failure(403, 183, "You may not delete another user's status.");
			}
			JSONObject deleted = status(tweet, me);
			tweets.remove(tweet.id);
			return deleted;
		}
		if (api.startsWith("statuses/retweet/")) {
			Tweet original = tweet(idIn(api));
			Tweet retweet = addTweet(me, "RT @" + users.get(original.userId).screenName + ": " + original.text);
			retweet.createdAt = new Date();
			retweet.retweetOf = original.id;
			return status(retweet, me);
		}
		if (api.startsWith("saved_searches/destroy/")) {
			long id = idIn(api);
			return savedSearch(id, savedSearches.remove(id));
		}
		if (api.startsWith("direct_messages/events/show.json")) {
			return new JSONObject().put("event", message(messages.get(id(p, "id"))));
		}
		return null;
	}

	// ---- JSON

	private static final String DATE = "EEE MMM dd HH:mm:ss Z yyyy";

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private JSONArray timeline(Map<String, String> p, User me, Predicate<Tweet> filter) throws JSONException {
		long since = Long.parseLong(p.getOrDefault("since_id", "0"));
		long max = Long.parseLong(p.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
		// The real timelines cap count at 200, but this stub applies any count given. It pages
		// only by comparing since_id and max_id with the tweet ids.
		int count = Integer.parseInt(p.getOrDefault("count", "20"));
		JSONArray result = new JSONArray();
		tweets.values().stream().filter(filter).filter(t -> t.id > since && t.id <= max)
				.sorted(Comparator.comparing((Tweet t) -> t.id).reversed()).limit(count).forEach(t -> result.put(status(t, me)));
		return result;
	}

	private JSONObject status(Tweet tweet, User me) {
		try {
			User author = users.get(tweet.userId);
			JSONObject json = new JSONObject().put("id", tweet.id).put("id_str", String.valueOf(tweet.id)).put("text", tweet.text)
					.put("created_at", date(tweet.createdAt)).put("source", "<a href=\"" + base + "\">SobaCha</a>")
					.put("truncated", false).put("user", user(author, me))
					.put("favorited", me.likes.contains(tweet.id))
					.put("retweeted", tweets.values().stream().anyMatch(t -> t.retweetOf == tweet.id && t.userId == me.id))
					.put("favorite_count", users.values().stream().filter(u -> u.likes.contains(tweet.id)).count())
					.put("retweet_count", tweets.values().stream().filter(t -> t.retweetOf == tweet.id).count());
			if (tweet.inReplyTo > 0) {
				json.put("in_reply_to_status_id", tweet.inReplyTo);
			}
			if (tweet.retweetOf > 0 && tweets.containsKey(tweet.retweetOf)) {
				json.put("retweeted_status", status(tweets.get(tweet.retweetOf), me));
			}
			if (tweet.quotedUrl != null) {
				Matcher m = Pattern.compile("/status/(\\d+)").matcher(tweet.quotedUrl);
				if (m.find() && tweets.containsKey(Long.parseLong(m.group(1)))) {
					json.put("quoted_status", status(tweets.get(Long.parseLong(m.group(1))), me));
				}
			}
			JSONArray mentions = new JSONArray();
			Matcher m = Pattern.compile("@(\\w+)").matcher(tweet.text);
			while (m.find()) {
				User mentioned = user(m.group(1));
				if (mentioned != null) {
					mentions.put(new JSONObject().put("id", mentioned.id).put("screen_name", mentioned.screenName).put("name", mentioned.name)
							.put("indices", new JSONArray().put(m.start()).put(m.end())));
				}
			}
			JSONArray hashtags = new JSONArray();
			m = Pattern.compile("#(\\w+)").matcher(tweet.text);
			while (m.find()) {
				hashtags.put(new JSONObject().put("text", m.group(1)).put("indices", new JSONArray().put(m.start()).put(m.end())));
			}
			JSONArray media = new JSONArray();
			for (long id : tweet.media) {
				media.put(new JSONObject().put("id", id).put("media_url_https", base + "/media/" + id + ".png").put("media_url", base + "/media/" + id + ".png")
						.put("url", "https://t.co/" + id).put("display_url", "pic/" + id).put("expanded_url", base + "/media/" + id)
						.put("type", "photo").put("indices", new JSONArray().put(0).put(0))
						.put("sizes", new JSONObject().put("large", new JSONObject().put("w", 8).put("h", 8).put("resize", "fit"))));
			}
			JSONObject entities = new JSONObject().put("user_mentions", mentions).put("hashtags", hashtags).put("urls", new JSONArray()).put("symbols", new JSONArray());
			if (media.length() > 0) {
				entities.put("media", media);
				json.put("extended_entities", new JSONObject().put("media", media));
			}
			return json.put("entities", entities);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject user(User user, User me) {
		try {
			return new JSONObject().put("id", user.id).put("id_str", String.valueOf(user.id)).put("screen_name", user.screenName)
					.put("name", user.name).put("description", user.description).put("location", user.location)
					.put("url", user.url.isEmpty() ? JSONObject.NULL : user.url).put("protected", user.isProtected).put("verified", false)
					.put("followers_count", users.values().stream().filter(u -> u.following.contains(user.id)).count())
					.put("friends_count", user.following.size()).put("favourites_count", user.likes.size())
					.put("statuses_count", tweets.values().stream().filter(t -> t.userId == user.id).count())
					.put("created_at", date(new Date(1_600_000_000_000L)))
					.put("profile_image_url_https", base + "/profile_images/" + user.id + "/icon_normal.png")
					.put("profile_image_url", base + "/profile_images/" + user.id + "/icon_normal.png")
					.put("profile_banner_url", base + "/profile_banners/" + user.id)
					.put("following", me != null && me.following.contains(user.id));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ids(Set<Long> ids) throws JSONException {
		return new JSONObject().put("ids", new JSONArray(new ArrayList<>(ids))).put("next_cursor", 0).put("previous_cursor", 0);
	}

	private JSONObject list(ListOf list, User me) throws JSONException {
		User owner = users.get(list.ownerId);
		return new JSONObject().put("id", list.id).put("id_str", String.valueOf(list.id)).put("name", list.name)
				.put("full_name", "@" + owner.screenName + "/" + list.name).put("slug", list.name).put("description", list.description)
				.put("mode", list.isPublic ? "public" : "private").put("member_count", list.members.size()).put("subscriber_count", 0)
				.put("uri", "/" + owner.screenName + "/lists/" + list.name).put("created_at", date(new Date()))
				.put("user", user(owner, me)).put("following", false);
	}

	private JSONObject relationship(User source, User target) throws JSONException {
		JSONObject from = new JSONObject().put("id", source.id).put("id_str", String.valueOf(source.id)).put("screen_name", source.screenName)
				.put("following", source.following.contains(target.id)).put("followed_by", target.following.contains(source.id))
				.put("blocking", source.blocking.contains(target.id)).put("muting", source.muting.contains(target.id))
				.put("can_dm", target.following.contains(source.id)).put("want_retweets", !source.noRetweets.contains(target.id))
				.put("notifications_enabled", false);
		JSONObject to = new JSONObject().put("id", target.id).put("id_str", String.valueOf(target.id)).put("screen_name", target.screenName)
				.put("following", target.following.contains(source.id)).put("followed_by", source.following.contains(target.id));
		return new JSONObject().put("relationship", new JSONObject().put("source", from).put("target", to));
	}

	private static JSONObject savedSearch(long id, String query) throws JSONException {
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", query).put("query", query)
				.put("position", JSONObject.NULL).put("created_at", date(new Date()));
	}

	private static JSONObject place(String name, int woeid) throws JSONException {
		return new JSONObject().put("name", name).put("woeid", woeid).put("country", "").put("countryCode", JSONObject.NULL)
				.put("url", "").put("placeType", new JSONObject().put("code", 12).put("name", "Country"));
	}

	/** The hashtags of the tweets, most used first. */
	private List<String> trendingWords() {
		Map<String, Integer> counts = new HashMap<>();
		for (Tweet tweet : tweets.values()) {
			Matcher m = Pattern.compile("#\\w+").matcher(tweet.text);
			while (m.find()) {
				counts.merge(m.group(), 1, Integer::sum);
			}
		}
		return counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.map(Map.Entry::getKey).collect(Collectors.toList());
	}

	private JSONObject message(Message message) {
		try {
			JSONObject data = new JSONObject().put("text", message.text).put("entities", new JSONObject()
					.put("hashtags", new JSONArray()).put("urls", new JSONArray()).put("user_mentions", new JSONArray()).put("symbols", new JSONArray()));
			if (message.media > 0) {
				String url = base + "/dm/" + message.media + ".png";
				data.put("attachment", new JSONObject().put("type", "media").put("media", new JSONObject().put("id", message.media)
						.put("media_url_https", url).put("media_url", url).put("url", "https://t.co/" + message.media)
						.put("display_url", "pic").put("expanded_url", url).put("type", "photo").put("indices", new JSONArray().put(0).put(0))
						.put("sizes", new JSONObject())));
			}
			return new JSONObject().put("type", "message_create").put("id", String.valueOf(message.id))
					.put("created_timestamp", String.valueOf(message.createdAt.getTime()))
					.put("message_create", new JSONObject().put("target", new JSONObject().put("recipient_id", String.valueOf(message.recipientId)))
							.put("sender_id", String.valueOf(message.senderId))
							.put("message_data", data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A grey PNG, 4 by 2 pixels. */
	static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAADklEQVR42mNoQAIMyBwAnBoMASHqPTIAAAAASUVORK5CYII=");
}
