/*
 * Stand-in for the app's content server, which can't be had: it serves the JSON lists and
 * details, HTML pages, images, skin package and counters behind the "intf-…" settings of
 * src/main/assets/config.properties. Every answer is computed per request from the small data
 * files in stubs/content-server/data. Only the JDK is used (com.sun.net.httpserver), and it
 * listens on 127.0.0.1 only, at the port those settings name. Under /sns/ it serves the open
 * platforms' stand-in (SnsPlatforms).
 */
package cn.com.fentara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
	/** One key's answer: a Map or List (sent as JSON), a String (an HTML page) or a byte[] (a file). */
	interface Rule {
		Object answer(Req r) throws Exception;
	}

	/** A request: the id after the key in the path, and the query (and POSTed form) parameters. */
	record Req(String id, Map<String, String> q) {
		String get(String k) {
			return q.getOrDefault(k, "");
		}

		int num(String k, int d) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		boolean json() {
			return get("fmt").equals("json");
		}
	}

	private static volatile String skinDate;
	private final HttpServer server;
	private final String base;
	private final Path data;
	/** The open platforms' stand-in, under /sns/ (the app's setting sns-base). */
	private final SnsPlatforms sns;
	private final Map<String, Rule> rules = new HashMap<>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	/** Items added at run time (POSTed comments), by data file. */
	private final Map<String, List<Map<String, Object>>> added = new ConcurrentHashMap<>();
	private boolean stopped;

	/**
	 * Starts a server on the port of the intf- URLs in src/main/assets/config.properties, with the
	 * data in stubs/content-server/data, both under the working dir or the system property
	 * contentserver.root. Throws when the port is taken (for example by one already running).
	 */
	public static ContentServer start() throws IOException {
		Path root = Paths.get(System.getProperty("contentserver.root", "."));
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(root.resolve("src/main/assets/config.properties"), UTF_8)) {
			settings.load(in);
		}
		int port = settings.stringPropertyNames().stream().filter(k -> k.startsWith("intf-"))
				.map(k -> URI.create(settings.getProperty(k).trim()).getPort()).findFirst()
				.orElseThrow(() -> new IOException("no intf- URL in config.properties"));
		Set<String> snsClients = settings.stringPropertyNames().stream().filter(k -> k.startsWith("sns-key-"))
				.map(settings::getProperty).collect(Collectors.toSet());
		return new ContentServer(port, root.resolve("stubs/content-server/data"), new SnsPlatforms(snsClients));
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Content-server stand-in on " + start().base);
		Thread.currentThread().join();
	}

	/** Makes intf-skin-config answer this date for every version; null goes back to skin.json. */
	public static void setSkinDate(String date) {
		skinDate = date;
	}

	public synchronized void stop() {
		if (!stopped) {
			server.stop(0);
		}
		stopped = true;
	}

	public String base() {
		return base;
	}

	public SnsPlatforms sns() {
		return sns;
	}

	/** How often intf-counter/<name> was hit. */
	public int hits(String name) {
		return hits.getOrDefault(name, 0);
	}

	private ContentServer(int port, Path data, SnsPlatforms sns) throws IOException {
		this.base = "http://127.0.0.1:" + port;
		this.data = data;
		this.sns = sns;
		// Key (the first path segment) → rule. A new key is a data file plus a line here.
		rules.put("intf-skin-config", r -> skinConfig());
		rules.put("skin.zip", r -> skinZip(r));
		rules.put("img", r -> image(r.id(), r.id().endsWith(".jpg") ? "jpg" : "png", r.num("w", 120), r.num("h", 90)));
		rules.put("intf-counter", r -> Map.of("name", r.id(), "count", hits.merge(r.id(), 1, Integer::sum)));
		rules.put("intf-cms-about-us", r -> textPage("about", ""));
		rules.put("intf-more-page", r -> morePage(find(r, "apps", "id")));
		rules.put("intf-client-channel", r -> Map.of("channels", find(r, "channels", "index")));
		rules.put("intf-games-channel", r -> Map.of("channels", find(r, "games-channels", "id")));
		rules.put("intf-mrobot-article-list", r -> articleList(r));
		rules.put("intf-mrobot-article-search", r -> page(r, find(r, "articles", "id"), "articleList"));
		rules.put("intf-article-page", r -> articlePage(one(find(r, "articles", "id"))));
		rules.put("intf-app-version", r -> read("app-version"));
		rules.put("apk", r -> apk(r.id()));
		rules.put("intf-piclib-albums", r -> Map.of("photos", find(r, "albums", "modelId")));
		rules.put("intf-bbs-root-forum", r -> page(r, find(r, "forums", "id"), "forums"));
		rules.put("intf-bbs-topic-list", r -> page(r, find(r, "topics", "forumId"), "topics"));
		rules.put("intf-product-hotspot", r -> Map.of("words", sorted(r, items("products")).stream().limit(5)
				.map(p -> Map.of("name", p.get("shortName"))).collect(Collectors.toList())));
		rules.put("intf-product-brand-nametop", r -> nameTop(r));
		rules.put("intf-product-brand-list", r -> brandList(find(r, "brands", "typeId")));
		rules.put("intf-product-list-json", r -> page(r, sorted(r, find(r, "products", "typeId")), "data"));
		rules.put("intf-product-ultrabook_search", r -> page(r, sorted(r, find(r, "products", "id").stream()
				.filter(p -> has(p.get("is-ultrabook"), "1")).collect(Collectors.toList())), "data"));
		rules.put("intf-product-search", r -> r.q().containsKey("typeId")
				? page(r, sorted(r, find(r, "products", "id")), "data") : classify(r));
		rules.put("intf-product-choose-option-json", r -> chooseOptions(r));
		rules.put("intf-product-choose-search", r -> page(r, sorted(r, chosen(r)), "data"));
		rules.put("intf-product-summary", r -> r.json() ? Map.of("head", one(find(r, "products", "id")))
				: productPage(one(find(r, "products", "id"))));
		rules.put("intf-product-parameter", r -> html("参数", table(List.of(one(find(r, "products", "id"))))));
		rules.put("intf-product-picture-json", r -> page(r, find(r, "pictures", "modelId"), "data"));
		rules.put("intf-product-article-info", r -> {
			Map<String, Object> m = page(r, find(r, "articles", "productId"), "articleList");
			m.put("productId", r.id());
			return m;
		});
		rules.put("intf-product-quote", r -> !r.json() ? dealerPage(r)
				: r.q().containsKey("area") ? Map.of("select", areas(r.id())) : Map.of("data", find(r, "dealers", "modelId")));
		rules.put("intf-product-comment", r -> commentPage(r));
		rules.put("intf-product-post-comment", r -> postComment(r));
		rules.put("intf-product-vs", r -> vsPage(r));
		rules.put("intf-product-ultrabook-page", r -> textPage("ultrabook", items("products").stream()
				.filter(p -> has(p.get("is-ultrabook"), "1")).map(p -> "<p>" + esc(p.get("shortName")) + "</p>").collect(Collectors.joining())));
		rules.put("intf-auto-brand-list", r -> Map.of("sections", sections(find(r, "car-brands", "id"))));
		rules.put("intf-auto-serial-list", r -> serialList(r));
		rules.put("intf-auto-serial-info", r -> serialInfo(one(find(r, "car-serials", "id"))));
		rules.put("intf-auto-serial-photos", r -> serialPhotos(r));
		rules.put("intf-product-article-list", r -> page(r, find(r, "articles", "serialId"), "data"));
		rules.put("intf-product-koubei", r -> commentPage(r));
		rules.put("intf-product-type-summary", r -> r.json() ? one(find(r, "car-models", "id"))
				: modelPage(one(find(r, "car-models", "id"))));
		rules.put("intf-product-type-parameter", r -> html("参数", table(List.of(one(find(r, "car-models", "id"))))));
		rules.put("intf-product-type-distributor", r -> dealerPage(r));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.createContext("/sns/", sns::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		int slash = path.indexOf('/');
		String key = slash < 0 ? path : path.substring(0, slash);
		Map<String, String> q = new LinkedHashMap<>();
		params(ex.getRequestURI().getRawQuery(), q);
		params(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
		Rule rule = rules.get(key);
		Object body;
		int status = 200;
		try {
			if (rule == null) {
				throw new NoSuchElementException();
			}
			body = rule.answer(new Req(slash < 0 ? "" : path.substring(slash + 1), q));
		} catch (NoSuchElementException e) {
			status = 404;
			body = html("404", esc(path));
		} catch (Exception e) {
			status = 500;
			body = html("500", esc(e));
		}
		byte[] bytes = body instanceof byte[] b ? b : (body instanceof String s ? s : json(body)).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", body instanceof String ? "text/html; charset=utf-8"
				: !(body instanceof byte[]) ? "application/json; charset=utf-8"
				: key.endsWith(".zip") ? "application/zip" : key.equals("apk") ? "application/vnd.android.package-archive" : path.endsWith(".jpg") ? "image/jpeg" : "image/png");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Adds k=v pairs; "?" splits like "&", since a caller may append "?…" to a URL that has a query. */
	static void params(String raw, Map<String, String> q) {
		if (raw == null) {
			return;
		}
		for (String kv : raw.split("[?&]")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
			}
		}
	}

	// ---- data

	private Object read(String file) throws IOException {
		return new Json(Files.readString(data.resolve(file + ".json")).replace("{base}", base)).value();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> items(String file) throws IOException {
		List<Map<String, Object>> all = new ArrayList<>((List<Map<String, Object>>) read(file));
		all.addAll(added.getOrDefault(file, List.of()));
		return all;
	}

	/**
	 * The items of a data file that match the request: the id after the key (in field idField),
	 * each parameter that names a field of the file ("" and "0" match all), q or keyword in the
	 * title or name, and the cluster channel of clusterQuery=(cluster_channel:X).
	 */
	private List<Map<String, Object>> find(Req r, String file, String idField) throws IOException {
		List<Map<String, Object>> all = items(file), out = new ArrayList<>();
		Set<String> fields = new HashSet<>();
		all.forEach(m -> fields.addAll(m.keySet()));
		String words = r.q().getOrDefault("q", r.get("keyword")).trim();
		Matcher cluster = Pattern.compile("cluster_channel:([^)]*)").matcher(r.get("clusterQuery"));
		String channel = cluster.find() ? cluster.group(1) : "";
		for (Map<String, Object> m : all) {
			boolean ok = (r.id().isEmpty() || has(m.get(idField), r.id()))
					&& (words.isEmpty() || Stream.of("title", "shortName", "name").anyMatch(f -> m.get(f) != null && str(m.get(f)).contains(words)))
					&& (channel.isEmpty() || has(m.get("channel"), channel));
			for (Map.Entry<String, String> e : r.q().entrySet()) {
				ok &= !fields.contains(e.getKey()) || e.getValue().isEmpty() || e.getValue().equals("0") || has(m.get(e.getKey()), e.getValue());
			}
			if (ok) {
				out.add(m);
			}
		}
		return out;
	}

	private static Map<String, Object> one(List<Map<String, Object>> found) {
		return found.stream().findFirst().orElseThrow();
	}

	/** v equals want, or is a list holding it. */
	private static boolean has(Object v, String want) {
		return v instanceof List<?> l ? l.stream().anyMatch(x -> has(x, want)) : v != null && str(v).equals(want);
	}

	private static String str(Object v) {
		return String.valueOf(v);
	}

	private static double dbl(Object v) {
		try {
			return Double.parseDouble(str(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One page by pageNo (from 1) and pageSize (10), with total and pageCount. */
	private static Map<String, Object> page(Req r, List<?> all, String list) {
		int size = Math.max(1, r.num("pageSize", 10)), from = Math.min(all.size(), (Math.max(1, r.num("pageNo", 1)) - 1) * size);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("total", all.size());
		m.put("pageCount", (all.size() + size - 1) / size);
		m.put("pageNo", Math.max(1, r.num("pageNo", 1)));
		m.put("pageSize", size);
		m.put(list, all.subList(from, Math.min(all.size(), from + size)));
		return m;
	}

	/** By orderId (or order): 3 price high to low, 4 price low to high, 5 newest, else by heat. */
	private static List<Map<String, Object>> sorted(Req r, List<Map<String, Object>> list) {
		String order = r.q().getOrDefault("orderId", r.get("order"));
		String field = order.equals("5") ? "date" : order.equals("3") || order.equals("4") ? "price" : "heat";
		List<Map<String, Object>> out = new ArrayList<>(list);
		out.sort(Comparator.comparingDouble(m -> order.equals("4") ? dbl(m.get(field)) : -dbl(m.get(field))));
		return out;
	}

	/** Items grouped by their letter, in letter order: [{index, brands}]. */
	private static List<Object> sections(List<Map<String, Object>> items) {
		Map<String, List<Object>> byLetter = new TreeMap<>();
		items.forEach(m -> byLetter.computeIfAbsent(str(m.get("letter")), k -> new ArrayList<>()).add(m));
		List<Object> out = new ArrayList<>();
		byLetter.forEach((letter, brands) -> out.add(Map.of("index", letter, "brands", brands)));
		return out;
	}

	// ---- JSON answers

	private Object skinConfig() throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		((Map<?, ?>) ((Map<?, ?>) read("skin")).get("versions")).forEach((version, date) -> {
			String d = skinDate != null ? skinDate : str(date);
			out.put(str(version), Map.of("date", d, "patch-uri", base + "/skin.zip?date=" + URLEncoder.encode(d, UTF_8)));
		});
		return out;
	}

	/** The skin files as placeholders whose colours follow the date, so a new date gives new files. */
	private byte[] skinZip(Req r) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Object name : (List<?>) ((Map<?, ?>) read("skin")).get("files")) {
				zip.putNextEntry(new ZipEntry(str(name)));
				zip.write(image(name + r.get("date"), str(name).endsWith(".jpg") ? "jpg" : "png", 100, 100));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The update package that the URL names: a zip whose manifest names it, the same bytes at every request. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry manifest = new ZipEntry("META-INF/MANIFEST.MF");
			manifest.setTime(0);
			zip.putNextEntry(manifest);
			zip.write(("Manifest-Version: 1.0\r\nName: " + name + "\r\n").getBytes(UTF_8));
		}
		return bytes.toByteArray();
	}

	/** A solid placeholder whose colour comes from its name. */
	private static byte[] image(String name, String format, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
				Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A channel's articles; page 1 also carries the focus ones, when there are any. */
	private Object articleList(Req r) throws IOException {
		List<Map<String, Object>> all = find(r, "articles", "channelId");
		Map<String, Object> m = page(r, all, "articleList");
		List<Object> focus = all.stream().filter(a -> Boolean.TRUE.equals(a.get("focus"))).collect(Collectors.toList());
		if (r.num("pageNo", 1) <= 1 && !focus.isEmpty()) {
			m.put("focus", focus);
		}
		return m;
	}

	/** Top three brand names per category of the type (index or diys). */
	private Object nameTop(Req r) throws IOException {
		Map<String, Object> top = new LinkedHashMap<>();
		List<Map<String, Object>> brands = items("brands");
		for (Map<String, Object> c : find(r, "categories", "id")) {
			top.put(str(c.get("id")), brands.stream().filter(b -> has(b.get("typeId"), str(c.get("id"))))
					.limit(3).map(b -> b.get("name")).collect(Collectors.toList()));
		}
		return top;
	}

	private static Object brandList(List<Map<String, Object>> brands) {
		List<Object> recommended = brands.stream().filter(b -> Boolean.TRUE.equals(b.get("recommend"))).collect(Collectors.toList());
		return Map.of("partition", Map.of("recommondBrands", Map.of("index", "推荐", "brands", recommended),
				"totalBrands", Map.of("sections", sections(brands))));
	}

	/** Search results by category: {kw, total, types: [{name, num, sid}]}. */
	private Object classify(Req r) throws IOException {
		List<Map<String, Object>> found = find(r, "products", "id");
		List<Object> types = new ArrayList<>();
		for (Map<String, Object> c : items("categories")) {
			long n = found.stream().filter(p -> has(p.get("typeId"), str(c.get("id")))).count();
			if (n > 0) {
				types.add(Map.of("name", c.get("name"), "num", n, "sid", c.get("id")));
			}
		}
		return Map.of("kw", r.get("keyword"), "total", found.size(), "types", types);
	}

	/** The criteria of a category, each option with criId and the count of its products. */
	@SuppressWarnings("unchecked")
	private Object chooseOptions(Req r) throws IOException {
		String type = r.id().isEmpty() ? r.get("typeId") : r.id();
		List<Map<String, Object>> products = items("products").stream().filter(p -> has(p.get("typeId"), type)).collect(Collectors.toList());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : find(r, "choose-options", "typeId")) {
			Map<String, Object> criterion = new LinkedHashMap<>(c);
			List<Object> cris = new ArrayList<>();
			for (Object o : (List<?>) c.get("cris")) {
				Map<String, Object> cri = new LinkedHashMap<>((Map<String, Object>) o);
				cri.put("criId", cri.get("value"));
				cri.put("count", str(products.stream().filter(p -> has(p.get(str(c.get("value"))), str(cri.get("value")))).count()));
				cris.add(cri);
			}
			criterion.put("cris", cris);
			out.add(criterion);
		}
		return Map.of("criterion", out);
	}

	/** Products of the category that meet json={"<criterion>":["<option>",…]} (and plain field params). */
	private List<Map<String, Object>> chosen(Req r) throws IOException {
		Map<?, ?> want = r.get("json").isEmpty() ? Map.of() : (Map<?, ?>) new Json(r.get("json")).value();
		return find(r, "products", "typeId").stream().filter(p -> want.entrySet().stream().allMatch(
				e -> ((List<?>) e.getValue()).stream().anyMatch(v -> has(p.get(str(e.getKey())), str(v)))))
				.collect(Collectors.toList());
	}

	/** The id/name pairs of the areas that have dealers of the model, after "0","全国". */
	private List<String> areas(String model) throws IOException {
		List<String> select = new ArrayList<>(List.of("0", "全国"));
		for (Map<String, Object> d : items("dealers")) {
			if (has(d.get("modelId"), model) && !select.contains(str(d.get("areaId")))) {
				select.add(str(d.get("areaId")));
				select.add(str(d.get("city")));
			}
		}
		return select;
	}

	private Object postComment(Req r) {
		if (r.get("productId").isEmpty()) {
			return Map.of("stats", "1", "msg", "缺少 productId");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		for (String k : List.of("productId", "score", "title", "advantage", "deficiency", "summary")) {
			c.put(k, r.get(k));
		}
		c.put("user", "网友");
		c.put("date", LocalDate.now().toString());
		added.computeIfAbsent("comments", k -> new CopyOnWriteArrayList<>()).add(c);
		return Map.of("stats", "0", "msg", "点评成功");
	}

	private Object serialList(Req r) throws IOException {
		double min = dbl(r.get("min")), max = dbl(r.get("max")) > 0 ? dbl(r.get("max")) : Double.MAX_VALUE;
		List<Map<String, Object>> serials = items("car-serials");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> m : find(r, "car-manufacturers", "id")) {
			List<Object> in = serials.stream().filter(s -> has(s.get("manufacturerId"), str(m.get("id")))
					&& dbl(s.get("maxPrice")) >= min && dbl(s.get("minPrice")) <= max).collect(Collectors.toList());
			if (!in.isEmpty()) {
				Map<String, Object> c = new LinkedHashMap<>(m);
				c.put("carSerials", in);
				out.add(c);
			}
		}
		return Map.of("manufacturers", out);
	}

	private Object serialInfo(Map<String, Object> serial) throws IOException {
		Map<String, Object> info = new LinkedHashMap<>(serial);
		List<Object> models = items("car-models").stream().filter(m -> has(m.get("serialId"), str(serial.get("id")))).collect(Collectors.toList());
		info.put("modelTotal", models.size());
		info.put("carModels", models);
		return info;
	}

	/** The serial's pictures by type: [{typeId, name, photos: at most pageSize (6)}]. */
	@SuppressWarnings("unchecked")
	private Object serialPhotos(Req r) throws IOException {
		Map<String, Map<String, Object>> types = new LinkedHashMap<>();
		for (Map<String, Object> p : find(r, "pictures", "serialGroupId")) {
			Map<String, Object> t = types.computeIfAbsent(str(p.get("typeId")), k -> new LinkedHashMap<>(
					Map.of("typeId", p.get("typeId"), "name", p.get("typeName"), "photos", new ArrayList<>())));
			List<Object> photos = (List<Object>) t.get("photos");
			if (photos.size() < r.num("pageSize", 6)) {
				photos.add(p);
			}
		}
		return Map.of("types", new ArrayList<>(types.values()));
	}

	// ---- HTML pages

	private static String html(String title, Object body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(Object s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String link(String href, String text) {
		return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
	}

	private static String img(Object src) {
		return "<img src=\"" + esc(src) + "\"><br>";
	}

	private String textPage(String id, String more) throws IOException {
		Map<String, Object> p = one(find(new Req(id, Map.of()), "pages", "id"));
		return html(str(p.get("title")), "<p>" + esc(p.get("body")) + "</p>" + more);
	}

	/** Apps: "详情" loads inside (brower=inner), "打开" starts the app by its package (pkg first). */
	private String morePage(List<Map<String, Object>> apps) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> a : apps) {
			b.append("<p>").append(img(a.get("icon"))).append(esc(a.get("name"))).append(" ").append(esc(a.get("desc"))).append("<br>")
					.append(link(base + "/intf-more-page?id=" + a.get("id") + "&brower=inner", "详情")).append(" ")
					.append(link(base + "/intf-more-page?pkg=" + a.get("pkg"), "打开")).append("</p>");
		}
		return html("应用推荐", b);
	}

	private static String articlePage(Map<String, Object> a) {
		return html(str(a.get("title")), "<p>" + esc(a.get("channel")) + " " + esc(a.get("pubDate")) + "</p>"
				+ img(a.get("image")) + "<p>" + esc(a.get("summary")) + "</p>");
	}

	private static String productPage(Map<String, Object> p) {
		return html(str(p.get("shortName")), img(p.get("idxPic")) + "<p>" + (dbl(p.get("price")) > 0 ? "￥" + esc(p.get("price"))
				: esc(p.get("noPriceMsg"))) + "</p><p>" + esc(p.get("summary")) + "</p>" + table(List.of(p)));
	}

	/** Name, price and the name/value pairs of "items", one column per item. */
	private static String table(List<Map<String, Object>> cols) {
		Map<String, String[]> rows = new LinkedHashMap<>();
		for (int i = 0; i < cols.size(); i++) {
			Map<String, Object> m = cols.get(i);
			List<Object> kv = new ArrayList<>(Arrays.asList("名称", m.getOrDefault("shortName", m.get("title")), "价格", m.get("price")));
			kv.addAll((List<?>) m.getOrDefault("items", List.of()));
			for (int j = 0; j + 1 < kv.size(); j += 2) {
				rows.computeIfAbsent(str(kv.get(j)), k -> new String[cols.size()])[i] = str(kv.get(j + 1));
			}
		}
		StringBuilder b = new StringBuilder("<table border=\"1\">");
		rows.forEach((name, values) -> {
			b.append("<tr><th>").append(esc(name)).append("</th>");
			for (String v : values) {
				b.append("<td>").append(esc(v == null ? "-" : v)).append("</td>");
			}
			b.append("</tr>");
		});
		return b.append("</table>").toString();
	}

	/** Products or car models side by side, by id1, id2 (or brandId, a car model). */
	private String vsPage(Req r) throws IOException {
		List<Map<String, Object>> all = items("products"), vs = new ArrayList<>();
		all.addAll(items("car-models"));
		for (String k : List.of("id1", "id2", "brandId")) {
			all.stream().filter(m -> has(m.get("id"), r.get(k))).forEach(vs::add);
		}
		return html("对比", table(vs));
	}

	/** The model's page, with its serial and a link to the serial's forum. */
	private String modelPage(Map<String, Object> m) throws IOException {
		Map<String, Object> serial = one(find(new Req(str(m.get("serialId")), Map.of()), "car-serials", "id"));
		String bbs = "pcaction://webview_bbs/pcauto?json=" + URLEncoder.encode(json(Map.of("bbsId", (long) dbl(serial.get("bbsId")))), UTF_8);
		return html(str(m.get("title")), img(m.get("photo")) + "<p>" + esc(serial.get("name")) + " " + esc(serial.get("kind"))
				+ " " + esc(m.get("status")) + " 厂商指导价 " + esc(m.get("price")) + "</p><p>" + link(bbs, "进入论坛") + "</p>");
	}

	/** Dealers of the model (id in the path or modelId) in areaId, with a city switch and phone links. */
	private String dealerPage(Req r) throws IOException {
		String select = json(Map.of("select", areas(r.id().isEmpty() ? r.get("modelId") : r.id())));
		StringBuilder b = new StringBuilder("<p>" + link("pcaction://webview_select?json=" + URLEncoder.encode(select, UTF_8),
				"切换城市（" + r.q().getOrDefault("areaName", "全国") + "）") + "</p>");
		for (Map<String, Object> d : find(r, "dealers", "modelId")) {
			b.append("<p>").append(esc(d.get("name"))).append(" ").append(esc(d.get("price"))).append("<br>").append(esc(d.get("address")))
					.append(" ").append(link("pcaction://webview_tel/" + d.get("tel"), "电话 " + d.get("tel"))).append("</p>");
		}
		return html("经销商", b);
	}

	/** The comments on the product or serial in the path (data and POSTed), with the post link. */
	private String commentPage(Req r) throws IOException {
		StringBuilder b = new StringBuilder("<p>" + link("pcaction://postComment/" + r.id(), "我要点评") + "</p>");
		for (Map<String, Object> c : find(r, "comments", "productId")) {
			b.append("<p><b>").append(esc(c.get("title"))).append("</b> ").append(esc(c.get("score"))).append("分 ").append(esc(c.get("user")))
					.append(" ").append(esc(c.get("date"))).append("<br>优点：").append(esc(c.get("advantage"))).append("<br>缺点：")
					.append(esc(c.get("deficiency"))).append("<br>").append(esc(c.get("summary"))).append("</p>");
		}
		return html("点评", b);
	}

	// ---- JSON text

	static String json(Object o) {
		if (o instanceof Map<?, ?> m) {
			return m.entrySet().stream().map(e -> quote(str(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		}
		if (o instanceof List<?> l) {
			return l.stream().map(ContentServer::json).collect(Collectors.joining(",", "[", "]"));
		}
		return o instanceof String s ? quote(s) : str(o);
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	/** A small JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else {
					do {
						if (c == '{') {
							String k = (String) value();
							skip();
							i++; // ':'
							m.put(k, value());
						} else {
							l.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
				}
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				while ((c = s.charAt(++i)) != '"') {
					if (c == '\\') {
						c = s.charAt(++i);
						int k = "bfnrt".indexOf(c);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (k >= 0) {
							c = "\b\f\n\r\t".charAt(k);
						}
					}
					b.append(c);
				}
				i++;
				return b.toString();
			}
			int from = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String t = s.substring(from, i);
			return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
					: t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
