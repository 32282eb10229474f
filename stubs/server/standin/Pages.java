// Stand-in for the app's API server, which can't be had here: the files it serves. Placeholder
// images are plain single-colour PNGs made here (one colour per kind of picture); uploaded photos
// are served back as stored; the pages the data links to are plain HTML made from the data.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET 的文件: /img/*.png 占位图, /upload/* 上传的图片, /agreement 注册协议, /article/ID 配方文章,
 * /term/ID 术语, /video/ID 视频教程页, /shop/ID 商户主页, /share/recipe/ID 与 /share/record/ID 分享页.
 * 其它路径返回 null, 由接口处理.
 */
class Pages {

	static class Page {
		int status;
		String contentType;
		byte[] bytes;

		Page(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** 每类图片一种颜色, 按文件名里数字前的部分区分 */
	private static final Map<String, Integer> COLORS = new HashMap<>();

	static {
		COLORS.put("head", 0x90CAF9);
		COLORS.put("wxhead", 0xA5D6A7);
		COLORS.put("cover", 0x80CBC4);
		COLORS.put("biz", 0x9FA8DA);
		COLORS.put("recipe", 0xFFCC80);
		COLORS.put("category", 0xFFE082);
		COLORS.put("album", 0xF48FB1);
		COLORS.put("lesson", 0xC5E1A5);
		COLORS.put("material", 0xFFF3E0);
		COLORS.put("equip", 0xB0BEC5);
		COLORS.put("mould", 0xCFD8DC);
		COLORS.put("step", 0xFFAB91);
		COLORS.put("template", 0xCE93D8);
		COLORS.put("moment", 0xDCEDC8);
		COLORS.put("record", 0xBCAAA4);
		COLORS.put("long_recipe", 0xFFE0B2);
		COLORS.put("long_record", 0xD7CCC8);
	}

	private final Data d;
	private final Api api;
	private final Map<String, byte[]> images = new HashMap<>();

	Pages(Data data, Api api) {
		d = data;
		this.api = api;
	}

	Page get(String path, Map<String, String> query) throws IOException {
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return new Page(200, "image/png", placeholder(path.substring(5, path.length() - 4)));
		}
		if (path.startsWith("/upload/")) {
			byte[] bytes = api.uploads.get(path);
			return bytes == null ? notFound() : new Page(200, imageType(path), bytes);
		}
		if (path.equals("/agreement")) {
			StringBuilder body = new StringBuilder();
			for (String paragraph : d.agreement.paragraphs) {
				body.append("<p>").append(esc(paragraph)).append("</p>\n");
			}
			return html(d.agreement.title, body.toString());
		}
		String id = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/article/")) {
			Data.Recipe r = Data.byId(d.recipes, id);
			return r == null ? notFound() : html(r.name, article(r));
		}
		if (path.startsWith("/term/")) {
			Data.Term t = Data.byId(d.terms, id);
			return t == null ? notFound() : html(t.name, "<p>" + esc(t.text) + "</p>\n");
		}
		if (path.startsWith("/video/")) {
			Data.Recipe r = Data.byId(d.recipes, id);
			return r == null ? notFound() : html(r.name + " · 视频", video(r));
		}
		if (path.startsWith("/shop/")) {
			Data.User u = Data.byId(d.users, id);
			return u == null || !Api.isBusiness(u) ? notFound() : html(u.org, shop(u));
		}
		if (path.startsWith("/share/recipe/")) {
			Data.Recipe r = Data.byId(d.recipes, id);
			return r == null ? notFound() : html(r.name, card(query.get("template"), shareRecipe(r)));
		}
		if (path.startsWith("/share/record/")) {
			Data.Record r = Data.byId(d.records, id);
			return r == null ? notFound() : html("烘焙记录", card(query.get("template"), shareRecord(r)));
		}
		return null;
	}

	// ---------------------------------------------------------------- 页面

	private String article(Data.Recipe r) {
		Data.User author = Data.byId(d.users, r.user);
		StringBuilder b = new StringBuilder();
		b.append("<p class=\"meta\">").append(esc(author == null ? "" : author.nickname)).append(" · ")
				.append(esc(r.date)).append("</p>\n");
		b.append(img(r.pic));
		for (String paragraph : r.article) {
			b.append("<p>").append(esc(paragraph)).append("</p>\n");
		}
		b.append("<p>难度：").append(esc(r.complexity)).append("　耗时：").append(esc(r.duration)).append("</p>\n");
		for (Data.MaterialArea area : r.materials) {
			b.append("<h3>").append(esc(area.area)).append("</h3>\n<ul>\n");
			for (List<String> item : area.items) {
				b.append("<li>").append(esc(item.get(0))).append(" ").append(esc(item.get(1)))
						.append(esc(item.get(2))).append("</li>\n");
			}
			b.append("</ul>\n");
		}
		if (!r.steps.isEmpty()) {
			b.append("<h3>步骤</h3>\n<ol>\n");
			for (Data.Step s : r.steps) {
				b.append("<li>").append(esc(s.text));
				for (String termId : s.terms) {
					Data.Term t = Data.byId(d.terms, termId);
					if (t != null) {
						b.append(" <a href=\"").append(api.abs("/term/" + t.id)).append("\">").append(esc(t.name))
								.append("</a>");
					}
				}
				b.append("</li>\n");
			}
			b.append("</ol>\n");
		}
		return b.toString();
	}

	private String video(Data.Recipe r) {
		StringBuilder b = new StringBuilder();
		b.append(img(r.pic));
		b.append("<p>「").append(esc(r.name)).append("」的视频教程，分段如下：</p>\n<ol>\n");
		for (Data.Step s : r.steps) {
			int seconds = Integer.parseInt(s.time);
			b.append("<li>").append(String.format("%02d:%02d ", seconds / 60, seconds % 60)).append(esc(s.text))
					.append("</li>\n");
		}
		return b.append("</ol>\n").toString();
	}

	private String shop(Data.User u) {
		StringBuilder b = new StringBuilder();
		b.append(img(u.pic));
		b.append("<p>").append(esc(u.info)).append("</p>\n");
		b.append("<p>地址：").append(esc(u.address)).append("<br>电话：").append(esc(u.phone))
				.append("<br>营业时间：").append(esc(u.hours)).append("</p>\n");
		for (String pic : u.pics) {
			b.append(img(pic));
		}
		b.append("<h3>课程</h3>\n<ul>\n");
		for (Data.Lesson l : d.lessons) {
			if (u.id.equals(l.user)) {
				b.append("<li>").append(esc(l.name)).append("（").append(esc(l.date)).append("）</li>\n");
			}
		}
		return b.append("</ul>\n").toString();
	}

	private String shareRecipe(Data.Recipe r) {
		Data.User author = Data.byId(d.users, r.user);
		StringBuilder b = new StringBuilder();
		b.append("<h2>").append(esc(r.name)).append("</h2>\n");
		b.append(img(r.pic));
		b.append("<p>").append(esc(author == null ? "" : author.nickname)).append(" 的教程 · 难度")
				.append(esc(r.complexity)).append(" · 耗时").append(esc(r.duration)).append("</p>\n");
		StringBuilder materials = new StringBuilder();
		for (Data.MaterialArea area : r.materials) {
			for (List<String> item : area.items) {
				materials.append(materials.length() == 0 ? "" : "、").append(item.get(0));
			}
		}
		if (materials.length() > 0) {
			b.append("<p>原料：").append(esc(materials.toString())).append("</p>\n");
		}
		return b.toString();
	}

	private String shareRecord(Data.Record r) {
		Data.User u = Data.byId(d.users, r.user);
		String nickname = u == null ? "" : u.nickname;
		StringBuilder b = new StringBuilder();
		b.append("<h2>").append(esc(api.bakeRecord(r).recordTitle.replace("#我#", nickname))).append("</h2>\n");
		b.append("<p class=\"meta\">开始于 ").append(esc(r.start)).append("</p>\n");
		for (Data.Area a : r.areas) {
			if (a.pic != null && !a.pic.isEmpty()) {
				b.append(img(a.pic));
			}
			b.append("<p>").append(esc(a.text)).append(" <span class=\"meta\">").append(esc(a.date))
					.append("</span></p>\n");
		}
		if (r.finish != null) {
			int stars = 0;
			try {
				stars = Math.round(Float.parseFloat(r.finish.rank) / 2);
			} catch (RuntimeException e) {
				// 没有评分
			}
			b.append("<p>评价：").append("★★★★★".substring(0, Math.min(5, stars))).append(" ")
					.append(esc(r.finish.review)).append("</p>\n");
		}
		return b.toString();
	}

	/** 分享页的卡片: 模板的颜色作边框 */
	private String card(String templateId, String content) {
		Data.Template t = Data.byId(d.templates, templateId);
		String color = t == null ? "#FF9800" : t.color;
		return "<div style=\"border:6px solid " + color + ";padding:12px;border-radius:8px\">\n" + content
				+ (t == null ? "" : "<p class=\"meta\">模板：" + esc(t.name) + "</p>\n") + "</div>\n";
	}

	private String img(String path) {
		return "<p><img src=\"" + api.abs(path) + "\" style=\"max-width:100%\"></p>\n";
	}

	private static Page html(String title, String body) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\">\n<title>" + esc(title) + "</title>\n"
				+ "<style>body{font-family:sans-serif;margin:16px}.meta{color:#888}</style></head>\n<body>\n<h1>"
				+ esc(title) + "</h1>\n" + body + "</body></html>\n";
		return new Page(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Page notFound() {
		Page page = html("找不到该页面", "");
		page.status = 404;
		return page;
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static String imageType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
				: p.endsWith(".webp") ? "image/webp" : "image/jpeg";
	}

	// ---------------------------------------------------------------- 占位图

	private byte[] placeholder(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			String kind = name.replaceAll("[0-9].*$", "").replaceAll("_$", "");
			Integer color = COLORS.get(kind);
			int rgb = color != null ? color : (kind.hashCode() & 0x7F7F7F) | 0x808080;
			boolean square = kind.equals("head") || kind.equals("wxhead");
			boolean tall = kind.startsWith("long");
			png = png(square ? 120 : 320, tall ? 960 : square ? 120 : 240, rgb);
			images.put(name, png);
		}
		return png;
	}

	/** 单色 PNG (8 位 RGB, 不隔行) */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // 行的过滤方式: 无
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
			raw.writeTo(out);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] {8, 2, 0, 0, 0}); // 8 位, RGB, 压缩、过滤、隔行均为 0
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", deflated.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24 & 0xFF);
		out.write(value >>> 16 & 0xFF);
		out.write(value >>> 8 & 0xFF);
		out.write(value & 0xFF);
	}
}
