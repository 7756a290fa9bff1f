/*
 * Stand-in for the open platforms that the share screens (com.velrelin.android.develop.sns) sign in
 * to and post to: 新浪微博, 腾讯微博, QQ空间 and 人人网. Their sign-in services and interfaces can't be
 * had here. The content-server stand-in serves it under /sns/, and the app's setting sns-base points
 * the sns code at it: a platform's https://<host><path> is asked for at <sns-base>/<host><path>.
 * A sign-in page of a client id among the app's sns-key-* settings redirects at once to the
 * redirect_uri with a new token; the user-info and openid interfaces answer from the token; each
 * platform's posts are kept. A missing or unknown token is refused, as the platform would refuse it.
 */
package cn.com.fentara.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SnsPlatforms {
	/** A signed-in user: the sign-in that made it ("sina", "qq" or "renren"), the client, its id and name. */
	record User(String site, String clientId, String uid, String nickname) {
	}

	private final Set<String> clientIds;
	private final Map<String, User> tokens = new ConcurrentHashMap<>();
	private final Map<String, List<Map<String, Object>>> posts = new ConcurrentHashMap<>();
	private final AtomicInteger users = new AtomicInteger(10000);

	SnsPlatforms(Set<String> clientIds) {
		this.clientIds = clientIds;
	}

	/** What was posted to the platform ("sina", "tencent", "qzone" or "renren"): the parameters, a picture as bytes. */
	public List<Map<String, Object>> posts(String platform) {
		return posts.getOrDefault(platform, List.of());
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/sns/".length());
		Map<String, String> raw = new LinkedHashMap<>();
		ContentServer.params(ex.getRequestURI().getRawQuery(), raw);
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, Object> q = new LinkedHashMap<>(raw);
		Matcher boundary = Pattern.compile("boundary=(.+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (boundary.find()) {
			multipart(body, boundary.group(1), q);
		} else {
			ContentServer.params(new String(body, UTF_8), raw);
			q.putAll(raw);
		}
		Object answer = switch (path) {
		case "api.weibo.com/oauth2/authorize" -> signIn(q, "sina");
		case "graph.qq.com/oauth2.0/authorize" -> signIn(q, "qq");
		case "graph.renren.com/oauth/authorize" -> signIn(q, "renren");
		case "api.weibo.com/2/users/show.json" -> sina(q, u -> Map.of("id", u.uid(), "screen_name", u.nickname()));
		case "graph.qq.com/oauth2.0/me" -> "callback( " + ContentServer.json(user(q, "qq") == null
				? Map.of("error", 100016, "error_description", "access token check failed")
				: Map.of("client_id", user(q, "qq").clientId(), "openid", user(q, "qq").uid())) + " );";
		case "graph.qq.com/user/get_info" -> qq(q, u -> Map.of("ret", 0, "msg", "ok", "data", Map.of("name", u.uid(), "nick", u.nickname())));
		case "graph.qq.com/user/get_user_info" -> qq(q, u -> Map.of("ret", 0, "msg", "", "nickname", u.nickname()));
		case "api.weibo.com/2/statuses/update.json", "upload.api.weibo.com/2/statuses/upload.json" ->
				sina(q, u -> Map.of("id", keep("sina", q, u), "text", String.valueOf(q.get("status")), "user", Map.of("id", u.uid())));
		case "graph.qq.com/t/add_t", "graph.qq.com/t/add_pic_t" ->
				qq(q, u -> Map.of("ret", 0, "msg", "ok", "data", Map.of("id", keep("tencent", q, u))));
		case "graph.qq.com/share/add_share" -> qq(q, u -> Map.of("ret", 0, "msg", "", "share_id", keep("qzone", q, u)));
		case "api.renren.com/restserver.do" -> user(q, "renren") == null || !"share.share".equals(q.get("method"))
				? Map.of("error_code", 2002, "error_msg", "invalid session or method")
				: Map.of("id", keep("renren", q, user(q, "renren")), "url", String.valueOf(q.get("url")));
		default -> null;
		};
		int status = answer == null ? 404 : answer instanceof String s && s.startsWith("http") ? 302 : 200;
		byte[] bytes = (answer == null ? "no such interface: " + path : status == 302 ? "" : answer instanceof String s ? s
				: ContentServer.json(answer)).getBytes(UTF_8);
		if (status == 302) {
			ex.getResponseHeaders().set("Location", (String) answer);
		}
		ex.getResponseHeaders().set("Content-Type", answer instanceof Map ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The sign-in page: the redirect with a new token, or a refusal of an unknown client. */
	private Object signIn(Map<String, Object> q, String site) {
		String client = String.valueOf(q.get("client_id")), redirect = String.valueOf(q.get("redirect_uri"));
		if (!clientIds.contains(client) || !redirect.startsWith("http")) {
			return Map.of("error", "invalid_client", "error_description", "unknown client_id or redirect_uri");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String uid = String.valueOf(users.incrementAndGet());
		tokens.put(token, new User(site, client, uid, "网友" + uid));
		// the QQ redirect carries the token only: the openid is asked for at oauth2.0/me
		return redirect + "#access_token=" + token + "&expires_in=7776000" + (site.equals("qq") ? "" : "&uid=" + uid);
	}

	/** The user of the request's access_token when a sign-in at the site gave it, else null. */
	private User user(Map<String, Object> q, String site) {
		User u = tokens.get(String.valueOf(q.get("access_token")));
		return u != null && u.site().equals(site) ? u : null;
	}

	private Object sina(Map<String, Object> q, java.util.function.Function<User, Object> answer) {
		User u = user(q, "sina");
		return u == null ? Map.of("error_code", 21332, "error", "invalid_access_token", "request", "") : answer.apply(u);
	}

	private Object qq(Map<String, Object> q, java.util.function.Function<User, Object> answer) {
		User u = user(q, "qq");
		return u == null ? Map.of("ret", 100016, "msg", "access token check failed") : answer.apply(u);
	}

	/** Keeps a post of the user; its id. */
	private int keep(String platform, Map<String, Object> q, User u) {
		Map<String, Object> post = new LinkedHashMap<>(q);
		post.put("uid", u.uid());
		List<Map<String, Object>> list = posts.computeIfAbsent(platform, k -> new CopyOnWriteArrayList<>());
		list.add(post);
		return list.size();
	}

	/** The fields of a multipart/form-data body: text as String, a file as its bytes. */
	private static void multipart(byte[] body, String boundary, Map<String, Object> q) {
		// ISO-8859-1 keeps every byte as one char, so a file's bytes come back whole
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || !part.endsWith("\r\n")) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1);
			q.put(name.group(1), part.substring(0, head).contains("filename=") ? value : new String(value, UTF_8));
		}
	}
}
