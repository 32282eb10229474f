// Stand-in for the app's API server, which can't be had here: a small working replacement that
// answers every APIManager method on loopback (JDK HttpServer and Gson), computing each answer
// from its in-memory data (seeded from /standin/seed.json) and the request.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口服务的替身. 每个接口方法是 POST 基地址+方法名; 表单、JSON 或 multipart 请求体;
 * 应答是监听者类的 JSON. 登录后客户端在请求头 Session 里带上会话.
 * 同一时间只处理一个请求(HttpServer 默认的单线程), 所以数据不用另外加锁.
 *
 * 启动: java -cp <测试类路径> standin.StandInServer [端口, 默认 8090]
 */
public class StandInServer implements HttpHandler {

	/** 一次请求 */
	static class Req {
		String method;                                 // 接口方法名
		Map<String, String> params = new HashMap<>(); // 表单字段和查询串
		String body = "";                              // JSON 请求体
		String fileName;                               // multipart 的文件
		byte[] file;
		String client;                                 // 会话, 没有时为对方地址
		String token;                                  // 请求头 Session
		Data.User user;                                // 会话所属用户
		String newSession;                             // 要在应答头里给出的新会话
	}

	private final HttpServer http;
	private final String baseUrl;
	private final Api api;
	private final Pages pages;
	private final Map<String, Method> handlers = new HashMap<>();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		Data data = Data.load();
		api = new Api(data, baseUrl);
		pages = new Pages(data, api);
		// 分派表: Api 里每个 public Object xxx(Req) 就是接口方法 xxx
		for (Method m : Api.class.getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers()) && m.getParameterCount() == 1
					&& m.getParameterTypes()[0] == Req.class) {
				handlers.put(m.getName(), m);
			}
		}
		http.createContext("/", this);
		http.start();
	}

	/** 在 127.0.0.1 的端口上启动(0: 任一空闲端口) */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** "http://127.0.0.1:端口/" */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
	}

	/** 最近一次发给该手机号的注册验证码, 没有时为 null */
	public String smsCode(String phone) {
		return api.smsCode(phone);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		StandInServer server = start(port);
		System.out.println("[stand-in] 接口服务已启动: " + server.baseUrl());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Pages.Page page = pages.get(path, query(exchange.getRequestURI().getRawQuery()));
			if (page != null) {
				send(exchange, page.status, page.contentType, page.bytes, null);
				return;
			}
			String name = path.startsWith("/") ? path.substring(1) : path;
			Method handler = handlers.get(name);
			if (handler == null) {
				sendJson(exchange, 404, Api.fail("没有这个接口: " + name), null);
				return;
			}
			Req q = request(exchange, name);
			Object answer;
			try {
				answer = handler.invoke(api, q);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
			sendJson(exchange, 200, answer, q.newSession);
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(exchange, 500, Api.fail("服务器出错了: " + e), null);
		} finally {
			exchange.close();
		}
	}

	private Req request(HttpExchange exchange, String name) throws IOException {
		Req q = new Req();
		q.method = name;
		q.params.putAll(query(exchange.getRequestURI().getRawQuery()));
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			multipart(q, body, exchange.getRequestHeaders().getFirst("Content-Type"));
		} else if (type.startsWith("application/json")) {
			q.body = new String(body, StandardCharsets.UTF_8);
		} else {
			q.params.putAll(query(new String(body, StandardCharsets.UTF_8)));
		}
		q.token = exchange.getRequestHeaders().getFirst("Session");
		q.client = q.token != null && !q.token.isEmpty() ? q.token
				: exchange.getRemoteAddress().getAddress().getHostAddress();
		q.user = api.sessionUser(q.token);
		return q;
	}

	/** x-www-form-urlencoded (也用于查询串), UTF-8 */
	private static Map<String, String> query(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** multipart/form-data: 文本字段进 params, 文件进 file */
	private static void multipart(Req q, byte[] body, String contentType) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		// ISO-8859-1 把字节一一对应成字符, 便于切分
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				q.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				q.file = bytes;
				q.params.put(name, q.fileName);
			} else if (name != null) {
				q.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static void sendJson(HttpExchange exchange, int status, Object answer, String session)
			throws IOException {
		byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		send(exchange, status, "application/json; charset=utf-8", bytes, session);
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes,
			String session) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if (session != null) {
			exchange.getResponseHeaders().set("Session", session);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
