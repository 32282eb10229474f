// Stand-in for the app's API server, which can't be had here: the data of the stand-in server.
// It is loaded from the seed file /standin/seed.json at start and kept (and changed) in memory.
package standin;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器的数据: 种子文件里的各张表, 以及加载后算出的通知、原料和器具编号.
 * 图片地址以 "/" 开头时是本服务器上的相对路径, 应答时再补上服务器地址.
 */
class Data {

	/** 所有记录共有的编号 */
	static class Item {
		String id;
	}

	static class City {
		String name;
		double lat, lng;
	}

	static class User extends Item {
		String name;          // 登录账号(手机号、邮箱或第三方账号)
		String password = ""; // 注册时客户端发来的密码摘要
		String type = "0";    // 账号类型 0:自己 1:微博 2:微信 3:QQ
		String nickname, pic, titlePic, info, date;
		int sex;
		String userType = "0"; // 3: 商户
		String org, address, phone, url, hours; // 商户资料
		List<String> pics = new ArrayList<>();
		double lat, lng;
		List<String> follows = new ArrayList<>(); // 关注的用户, 先关注的在前
	}

	static class Sub {
		String id, name;
	}

	static class Category extends Item {
		String kind; // 0:图文 1:视频 2:基础 3:线下课程
		String name, sub, pic;
		List<Sub> subs = new ArrayList<>();
	}

	static class MaterialArea {
		String area;
		List<List<String>> items = new ArrayList<>(); // [名称, 数量, 单位]
	}

	static class Step {
		String text, time = "0";
		List<String> terms = new ArrayList<>();
	}

	static class Recipe extends Item {
		String type; // 0:图文 1:视频 2:基础
		String cat, sub, user, name, shortName, pic, complexity, duration, quantity, unit, keyword,
				before, after, date;
		List<MaterialArea> materials = new ArrayList<>();
		List<List<String>> equipment = new ArrayList<>(); // [名称, 数量]
		List<List<String>> moulds = new ArrayList<>();    // [模具编号, 数量]
		List<Step> steps = new ArrayList<>();
		List<String> article = new ArrayList<>();
	}

	static class Mould extends Item {
		String name, group, pic;
		double volume;
	}

	static class Term extends Item {
		String name, text;
	}

	static class Album extends Item {
		String type; // 0:配方 1:记录 2:课程
		String title, sub, content, user, date, pic;
		boolean home; // 是否上首页
		List<String> items = new ArrayList<>();
	}

	static class Lesson extends Item {
		String user, cat, name, pic, contact, phone, address, brief, recipe, date;
		double lat, lng;
	}

	static class Area {
		String date, text, pic;
	}

	static class Finish {
		String rank, review, date;
	}

	static class Record extends Item {
		String user, recipe = "", business = "", start, state = "0";
		List<Area> areas = new ArrayList<>();
		Finish finish;
	}

	static class Template extends Item {
		String kind; // recipe 或 record
		String name, color, pic;
	}

	static class Moment extends Item {
		String user, date, content = "", type = "0", linked = "", address;
		double lat, lng;
		List<String> images = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		List<String> topics = new ArrayList<>();   // 配方编号
		List<String> mentions = new ArrayList<>(); // 用户编号
		List<String> likes = new ArrayList<>();    // 点赞的用户, 先赞的在前
	}

	static class Message extends Item {
		String moment, from, to = "", content, date;
	}

	static class Reply extends Item {
		String user, content, date;
	}

	static class Comment extends Item {
		String kind; // 0:配方的评论 1:用户的评论
		String target, user, content, date;
		List<Reply> replies = new ArrayList<>();
	}

	static class Favorite {
		String user, recipe, kind, date; // kind 即 updateFavorite 的 RecipeType
	}

	static class Notice extends Item {
		String user, type, from, moment, content, image, date;
		boolean isNew = true;
	}

	static class WxUser {
		String openid, unionid, nickname, headimgurl, city, province;
		int sex;
	}

	static class Agreement {
		String title;
		List<String> paragraphs = new ArrayList<>();
	}

	List<City> cities = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Category> categories = new ArrayList<>();
	List<Mould> moulds = new ArrayList<>();
	List<Term> terms = new ArrayList<>();
	List<Recipe> recipes = new ArrayList<>();
	List<Album> albums = new ArrayList<>();
	List<Lesson> lessons = new ArrayList<>();
	List<Record> records = new ArrayList<>();
	List<Template> templates = new ArrayList<>();
	List<String> tags = new ArrayList<>();
	List<Moment> moments = new ArrayList<>();
	List<Message> messages = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	List<Favorite> favorites = new ArrayList<>();
	List<Notice> notices = new ArrayList<>();
	List<WxUser> wxUsers = new ArrayList<>();
	Agreement agreement = new Agreement();

	/** 原料、器具按名称编号(加载时算出) */
	transient Map<String, String> materialIds = new LinkedHashMap<>();
	transient Map<String, String> equipmentIds = new LinkedHashMap<>();

	static Data load() {
		InputStream in = Data.class.getResourceAsStream("/standin/seed.json");
		if (in == null) {
			throw new IllegalStateException("找不到种子数据 /standin/seed.json");
		}
		Data data;
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, Data.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		data.materialIds = new LinkedHashMap<>();
		data.equipmentIds = new LinkedHashMap<>();
		for (Recipe r : data.recipes) {
			for (MaterialArea area : r.materials) {
				for (List<String> item : area.items) {
					data.materialId(item.get(0));
				}
			}
			for (List<String> item : r.equipment) {
				data.equipmentId(item.get(0));
			}
		}
		data.noticesFromSeed();
		return data;
	}

	String materialId(String name) {
		String id = materialIds.get(name);
		if (id == null) {
			id = String.valueOf(materialIds.size() + 1);
			materialIds.put(name, id);
		}
		return id;
	}

	String equipmentId(String name) {
		String id = equipmentIds.get(name);
		if (id == null) {
			id = String.valueOf(equipmentIds.size() + 1);
			equipmentIds.put(name, id);
		}
		return id;
	}

	/** 种子里的评论、点赞和关注各生成一条通知, 和之后的写操作一样 */
	private void noticesFromSeed() {
		for (Moment m : moments) {
			for (String liker : m.likes) {
				notify(m.user, "1", liker, m.id, "赞了你的动态", firstImage(m), m.date);
			}
		}
		for (Message msg : messages) {
			Moment m = byId(moments, msg.moment);
			if (m != null) {
				noticeForMessage(m, msg);
			}
		}
		for (User u : users) {
			for (String followed : u.follows) {
				notify(followed, "3", u.id, "", "关注了你", null, u.date);
			}
		}
	}

	void noticeForMessage(Moment m, Message msg) {
		notify(m.user, "0", msg.from, m.id, msg.content, firstImage(m), msg.date);
		if (!msg.to.isEmpty() && !msg.to.equals(m.user)) {
			notify(msg.to, "0", msg.from, m.id, msg.content, firstImage(m), msg.date);
		}
	}

	/** 给 user 一条通知; 自己对自己的操作不通知 */
	void notify(String user, String type, String from, String moment, String content, String image,
			String date) {
		if (user == null || user.equals(from) || byId(users, user) == null) {
			return;
		}
		Notice n = new Notice();
		n.id = nextId(notices);
		n.user = user;
		n.type = type;
		n.from = from;
		n.moment = moment;
		n.content = content;
		n.image = image;
		n.date = date;
		notices.add(n);
	}

	static String firstImage(Moment m) {
		return m.images.isEmpty() ? null : m.images.get(0);
	}

	static <T extends Item> T byId(List<T> list, String id) {
		if (id == null) {
			return null;
		}
		for (T item : list) {
			if (id.equals(item.id)) {
				return item;
			}
		}
		return null;
	}

	static String nextId(List<? extends Item> list) {
		int max = 0;
		for (Item item : list) {
			try {
				max = Math.max(max, Integer.parseInt(item.id));
			} catch (NumberFormatException e) {
				// 非数字编号不参与
			}
		}
		return String.valueOf(max + 1);
	}

	User userByName(String name) {
		for (User u : users) {
			if (u.name != null && u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** 离坐标最近的城市 */
	City cityOf(double lat, double lng) {
		City best = null;
		double bestDistance = Double.MAX_VALUE;
		for (City c : cities) {
			double d = distance(lat, lng, c.lat, c.lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = c;
			}
		}
		return best;
	}

	/** 两点间的距离, 米 */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
