// Stand-in for the app's API server, which can't be had here: the interface methods. Each public
// method xxx(Req) answers POST /xxx with one of the app's pojos, computed from the data and the
// request; result "1" means success, anything else is an error whose msg the app shows.
package standin;

import com.belleto.qihong.pojo.AlbumList;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.BakeRecordList;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.BaseRecipe;
import com.belleto.qihong.pojo.Category;
import com.belleto.qihong.pojo.CirclDetail;
import com.belleto.qihong.pojo.CircleList;
import com.belleto.qihong.pojo.Comment;
import com.belleto.qihong.pojo.HomeData;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.LessonList;
import com.belleto.qihong.pojo.LikeUsersList;
import com.belleto.qihong.pojo.Message;
import com.belleto.qihong.pojo.MessageList;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.MouldList;
import com.belleto.qihong.pojo.NotificationCount;
import com.belleto.qihong.pojo.NotificationID;
import com.belleto.qihong.pojo.NotificationList;
import com.belleto.qihong.pojo.OrganizationList;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.Protocol;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.RecipeCATList;
import com.belleto.qihong.pojo.RecipeCategory;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.pojo.RecipeList;
import com.belleto.qihong.pojo.Recommend;
import com.belleto.qihong.pojo.RecommendList;
import com.belleto.qihong.pojo.Record;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.pojo.ReplyList;
import com.belleto.qihong.pojo.SearchRecipeList;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.TagList;
import com.belleto.qihong.pojo.Template;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.pojo.TemplateList;
import com.belleto.qihong.pojo.Topic;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.pojo.UserInfoList;
import com.belleto.qihong.pojo.UserList;
import com.belleto.qihong.pojo.WXUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Req;

/**
 * 接口方法. 列表按 Continue 翻页: "0" 第一页, "1" 这个客户端在同一列表上拿到的最后一页的下一页;
 * 没有 Continue 参数的列表一次给全.
 */
class Api {
	static final int PAGE_SIZE = 5;

	private static final String[] TYPE_TEXT = {"图文", "视频", "基础"};
	private static final String[] TYPE_COLOR = {"#FF9800", "#E91E63", "#4CAF50"};
	private static final List<String> COMPLEXITY = Arrays.asList("简单", "中等", "较难");
	private static final String[][] ORDERS = {{"0", "默认排序"}, {"1", "最新发布"}, {"2", "最受欢迎"},
			{"3", "难度最低"}, {"4", "用时最短"}};

	private final Data d;
	private final String base;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> sessions = new HashMap<>();      // 会话 -> 用户编号
	private final Map<String, Integer> places = new HashMap<>();       // 列表 -> 已给到的位置
	private final Map<String, String> codes = new ConcurrentHashMap<>(); // 手机号 -> 验证码
	private final Map<String, String> smsPhones = new HashMap<>();     // 客户端 -> 取验证码的手机号
	private final Set<String> verified = new HashSet<>();              // "客户端 手机号", 已通过验证
	final Map<String, byte[]> uploads = new HashMap<>();               // 上传的图片, 路径 -> 内容

	Api(Data data, String baseUrl) {
		d = data;
		base = baseUrl;
	}

	// ---------------------------------------------------------------- 账号

	public Object userLogin(Req q) {
		Data.User u = d.userByName(p(q, "UserLoginID"));
		String type = p(q, "Type").isEmpty() ? "0" : p(q, "Type");
		if (u == null || !u.type.equals(type) || !u.password.equalsIgnoreCase(p(q, "password"))) {
			return fail("账号或密码错误");
		}
		newSession(q, u);
		return ok(user(u));
	}

	public Object userRegister(Req q) {
		String name = p(q, "UserName");
		String type = p(q, "Type").isEmpty() ? "0" : p(q, "Type");
		if (name.isEmpty()) {
			return fail("请输入账号");
		}
		if (d.userByName(name) != null) {
			return fail("该账号已被注册");
		}
		if (type.equals("0") && p(q, "Password").isEmpty()) {
			return fail("请输入密码");
		}
		Data.User u = new Data.User();
		u.id = Data.nextId(d.users);
		u.name = name;
		u.type = type;
		u.password = p(q, "Password");
		u.nickname = p(q, "Nickname").isEmpty() ? "烘焙用户" + u.id : p(q, "Nickname");
		u.pic = p(q, "UserPic").isEmpty() ? "/img/head" + u.id + ".png" : rel(p(q, "UserPic"));
		u.titlePic = "/img/cover" + u.id + ".png";
		u.info = "";
		u.date = now();
		d.users.add(u);
		newSession(q, u);
		return ok(user(u));
	}

	public Object userLogout(Req q) {
		if (q.token != null) {
			sessions.remove(q.token);
		}
		return ok(new BaseModel());
	}

	public Object userRegisterSms(Req q) {
		String phone = p(q, "phone");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		smsPhones.put(q.client, phone);
		// 这里没有短信服务, 验证码打印在控制台上
		System.out.println("[stand-in] 发给 " + phone + " 的验证码: " + code);
		return ok(new BaseModel());
	}

	public Object checkRegisterSms(Req q) {
		String phone = smsPhones.get(q.client);
		String code = p(q, "SCode");
		if (phone == null || code.isEmpty() || !code.equals(codes.get(phone))) {
			return fail("验证码错误");
		}
		verified.add(q.client + " " + phone);
		Protocol m = new Protocol();
		m.agreementURL = base + "agreement";
		return ok(m);
	}

	String smsCode(String phone) {
		return codes.get(phone);
	}

	/** 改密码: 给出原密码摘要 OldPs 的登录本人, 或刚用短信验证过这个账号的客户端(忘记密码). 新密码是明文, 存它的摘要. */
	public Object userUpdatePW(Req q) {
		Data.User u = d.userByName(p(q, "UserLoginID"));
		if (u == null) {
			return fail("账号不存在");
		}
		if (q.user != u && !verified.contains(q.client + " " + u.name)) {
			return fail("请先验证手机号");
		}
		if (!verified.contains(q.client + " " + u.name) && !u.password.equalsIgnoreCase(p(q, "OldPs"))) {
			return fail("原密码错误");
		}
		String password = p(q, "NewPs");
		if (password.length() < 6) {
			return fail("密码至少为6位");
		}
		String digest = sha256(password);
		if (digest.equalsIgnoreCase(u.password)) {
			return fail("新密码不能与原密码一致");
		}
		u.password = digest;
		return ok(new BaseModel());
	}

	public Object updatePhoto(Req q) {
		if (q.file == null || q.file.length == 0) {
			return fail("没有收到图片");
		}
		String ext = "jpg";
		if (q.fileName != null && q.fileName.lastIndexOf('.') >= 0) {
			String e = q.fileName.substring(q.fileName.lastIndexOf('.') + 1).toLowerCase();
			if (Arrays.asList("png", "jpg", "jpeg", "gif", "webp").contains(e)) {
				ext = e;
			}
		}
		String type = p(q, "PicType");
		String path = "/upload/" + (type.isEmpty() ? "" : type + "_") + (uploads.size() + 1) + "." + ext;
		uploads.put(path, q.file);
		PicModel m = new PicModel();
		m.picURL = abs(path);
		return ok(m);
	}

	public Object userUpdateHead(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		if (p(q, "NewUserPicURL").isEmpty()) {
			return fail("请先上传头像");
		}
		q.user.pic = rel(p(q, "NewUserPicURL"));
		return ok(new BaseModel());
	}

	public Object getUserInfo(Req q) {
		Data.User u = target(q);
		if (u == null) {
			return q.user == null && p(q, "UserID").isEmpty() ? needLogin() : fail("用户不存在");
		}
		return ok(userInfo(u, q.user));
	}

	public Object updateUserInfo(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		UserInfo in = parse(q.body, UserInfo.class);
		if (in == null) {
			return fail("资料为空");
		}
		if (in.titleArea != null && in.titleArea.userID != null && !in.titleArea.userID.equals(q.user.id)) {
			return fail("只能修改自己的资料");
		}
		Data.User u = q.user;
		UserInfo.BaseInfoArea b = in.baseInfoArea;
		if (b != null) {
			u.url = b.url != null ? rel(b.url) : u.url;
			u.org = b.organizationName != null ? b.organizationName : u.org;
			u.address = b.address != null ? b.address : u.address;
			u.phone = b.phone != null ? b.phone : u.phone;
			u.hours = b.businessHours != null ? b.businessHours : u.hours;
			u.info = b.additionInfo != null ? b.additionInfo : u.info;
		}
		if (in.picAreaList != null) {
			u.pics = new ArrayList<>();
			for (UserInfo.PicArea pic : in.picAreaList) {
				if (pic != null && pic.picUrl != null && !pic.picUrl.isEmpty()) {
					u.pics.add(rel(pic.picUrl));
				}
			}
		}
		return ok(new BaseModel());
	}

	public Object updateFollowed(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.User t = Data.byId(d.users, p(q, "UserID"));
		if (t == null) {
			return fail("用户不存在");
		}
		if (t == q.user) {
			return fail("不能关注自己");
		}
		if (p(q, "Type").equals("1")) {
			if (!q.user.follows.contains(t.id)) {
				q.user.follows.add(t.id);
				d.notify(t.id, "3", q.user.id, "", "关注了你", null, now());
			}
		} else {
			q.user.follows.remove(t.id);
		}
		return ok(new BaseModel());
	}

	public Object listFollowed(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		UserInfoList m = new UserInfoList();
		m.userList = users(newestFirst(q.user.follows));
		return ok(m);
	}

	public Object listFans(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		UserInfoList m = new UserInfoList();
		m.userList = new ArrayList<>();
		for (Data.User u : fans(q.user)) {
			m.userList.add(user(u));
		}
		return ok(m);
	}

	public Object listOrganization(Req q) {
		Data.User u = target(q);
		if (u == null) {
			return q.user == null && p(q, "UserID").isEmpty() ? needLogin() : fail("用户不存在");
		}
		UserInfo.OrganizationArea m = new UserInfo.OrganizationArea();
		m.organizationList = new ArrayList<>();
		for (Data.User b : organizations(u)) {
			UserInfo.OrganizationArea.Organization o = new UserInfo.OrganizationArea.Organization();
			o.userID = b.id;
			o.userPicURLString = abs(b.pic);
			o.organizationName = b.org;
			o.address = b.address;
			o.phone = b.phone;
			m.organizationList.add(o);
		}
		return ok(m);
	}

	/** 微信的用户资料(这里没有微信, 资料取自数据里的微信用户) */
	public Object getWXUser(Req q) {
		// WeChat's own user-info call rejects an invalid or expired access_token. This stub
		// accepts any non-empty token, ignores its value, and matches only the openid against the
		// WeChat users in the data.
		if (p(q, "access_token").isEmpty()) {
			return fail("微信授权已失效");
		}
		for (Data.WxUser w : d.wxUsers) {
			if (w.openid.equals(p(q, "openid"))) {
				WXUser m = new WXUser();
				m.openid = w.openid;
				m.unionid = w.unionid;
				m.nickname = w.nickname;
				m.headimgurl = abs(w.headimgurl);
				m.sex = w.sex;
				m.city = w.city;
				m.province = w.province;
				return ok(m);
			}
		}
		return fail("获取微信用户信息失败");
	}

	public Object getNotificationCount(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		int count = 0;
		for (Data.Notice n : d.notices) {
			if (n.user.equals(q.user.id) && n.isNew) {
				count++;
			}
		}
		NotificationCount m = new NotificationCount();
		m.count = String.valueOf(count);
		return ok(m);
	}

	/** 消息列表, 新的在前; 给出的消息随即记为已读 */
	public Object listNotification(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		List<Data.Notice> mine = new ArrayList<>();
		for (Data.Notice n : d.notices) {
			if (n.user.equals(q.user.id)) {
				mine.add(n);
			}
		}
		mine.sort(Comparator.comparing((Data.Notice n) -> n.date).thenComparing(n -> Integer.parseInt(n.id)).reversed());
		NotificationList m = new NotificationList();
		m.newslist = new ArrayList<>();
		for (Data.Notice n : page(q, mine)) {
			Data.User from = Data.byId(d.users, n.from);
			NotificationList.Notification o = m.new Notification();
			o.newsID = n.id;
			o.type = n.type;
			o.fromUserID = n.from;
			o.userPic = from == null ? null : abs(from.pic);
			o.nickname = from == null ? null : from.nickname;
			o.momentID = n.moment;
			o.content = n.content;
			o.imageURL = abs(n.image);
			o.publicDate = n.date;
			o.isNew = n.isNew ? "1" : "0";
			m.newslist.add(o);
			n.isNew = false;
		}
		return ok(m);
	}

	/** 删掉所给的消息; 列表为空时清空全部 */
	public Object clearNotification(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		NotificationID.NewsIDClass[] ids = parse(q.body, NotificationID.NewsIDClass[].class);
		Set<String> remove = new HashSet<>();
		if (ids != null) {
			for (NotificationID.NewsIDClass id : ids) {
				if (id != null && id.newsId != null) {
					remove.add(id.newsId);
				}
			}
		}
		String me = q.user.id;
		d.notices.removeIf(n -> n.user.equals(me) && (remove.isEmpty() || remove.contains(n.id)));
		return ok(new BaseModel());
	}

	// ---------------------------------------------------------------- 配方

	/** 首页: 上首页的专辑(新的在前)和收藏最多的五个配方 */
	public Object listHomeData(Req q) {
		List<Data.Album> home = new ArrayList<>();
		for (Data.Album a : d.albums) {
			if (a.home) {
				home.add(a);
			}
		}
		home.sort(Comparator.comparing((Data.Album a) -> a.date).reversed());
		HomeData m = new HomeData();
		m.recommendList = new ArrayList<>();
		for (Data.Album a : page(q, home)) {
			Recommend r = new Recommend();
			r.recommendID = a.id;
			r.recommendType = a.type;
			r.recommendTitle = a.title;
			r.recommendSubTitle = a.sub;
			r.recommendPicURL = abs(a.pic);
			m.recommendList.add(r);
		}
		List<Data.Recipe> popular = new ArrayList<>(d.recipes);
		popular.sort(Comparator.comparing((Data.Recipe r) -> favoriteCount(r)).thenComparing(r -> r.date).reversed());
		m.scrollRecommend = new ArrayList<>();
		for (Data.Recipe r : popular.subList(0, Math.min(5, popular.size()))) {
			m.scrollRecommend.add(recipe(r));
		}
		m.userID = q.user == null ? null : q.user.id;
		return ok(m);
	}

	public Object listRecipeCategory(Req q) {
		RecipeCATList m = new RecipeCATList();
		m.textRecipeArea = categories("0");
		m.videoRecipeArea = categories("1");
		m.baseRecipeArea = categories("2");
		m.offlineRecipeArea = categories("3");
		RecipeCategory album = new RecipeCategory();
		album.rtCategoryID = "0";
		album.rtcName = "专辑";
		album.rtcSubTitle = "共" + d.albums.size() + "个专辑";
		if (!d.albums.isEmpty()) {
			album.rtcPicURL = abs(d.albums.get(0).pic);
			album.rtcPicURL2 = album.rtcPicURL;
		}
		m.albumArea = album;
		return ok(m);
	}

	public Object getRecipe(Req q) {
		Data.Recipe r = Data.byId(d.recipes, p(q, "id"));
		return r == null ? fail("找不到该教程") : ok(recipeDetail(r, q.user));
	}

	public Object getRecipeByVideo(Req q) {
		Data.Recipe r = Data.byId(d.recipes, p(q, "RecipeID"));
		return r == null ? fail("找不到该教程") : ok(recipeDetail(r, q.user));
	}

	public Object getBaseRecipe(Req q) {
		Data.Recipe r = Data.byId(d.recipes, p(q, "id"));
		if (r == null) {
			return fail("找不到该教程");
		}
		Data.User author = Data.byId(d.users, r.user);
		BaseRecipe m = new BaseRecipe();
		m.articleID = r.id;
		m.articleTitle = r.name;
		m.articleDate = r.date;
		m.articlePic = abs(r.pic);
		m.articleURL = base + "article/" + r.id;
		m.authorName = author == null ? null : author.nickname;
		m.favorite = favorite(q.user, r) != null ? "1" : "0";
		return ok(m);
	}

	public Object getShareTemplate(Req q) {
		Data.Recipe r = Data.byId(d.recipes, p(q, "RecipeID"));
		return r == null ? fail("找不到该教程") : ok(shareContent(r, p(q, "Type")));
	}

	/** Type 1 收藏, 0 取消; RecipeType 0 配方, 1 基础配方 */
	public Object updateFavorite(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.Recipe r = Data.byId(d.recipes, p(q, "RecipeID"));
		if (r == null) {
			return fail("找不到该教程");
		}
		Data.Favorite f = favorite(q.user, r);
		if (p(q, "Type").equals("1")) {
			if (f == null) {
				f = new Data.Favorite();
				f.user = q.user.id;
				f.recipe = r.id;
				f.kind = p(q, "RecipeType").isEmpty() ? "0" : p(q, "RecipeType");
				f.date = now();
				d.favorites.add(f);
			}
		} else if (f != null) {
			d.favorites.remove(f);
		}
		return ok(new BaseModel());
	}

	/** 按名称、简称、关键字、分类、原料和作者找配方; 名称相符的在前, 其次作者离得近的 */
	public Object listSearchRecipe(Req q) {
		final String word = p(q, "content");
		final Double lat = number(p(q, "latitude"));
		final Double lng = number(p(q, "longitude"));
		List<Data.Recipe> found = new ArrayList<>();
		for (Data.Recipe r : d.recipes) {
			if (matches(r, word)) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparing((Data.Recipe r) -> r.name.contains(word) ? 0 : 1)
				.thenComparing(r -> authorDistance(r, lat, lng))
				.thenComparing(r -> Integer.parseInt(r.id)));
		SearchRecipeList m = new SearchRecipeList();
		m.recipeList = recipes(page(q, found));
		return ok(m);
	}

	/** 专辑(推荐)的内容; RecommendType 3 是线下课程分类, RecommendID 为其分类编号 */
	public Object listRecommend(Req q) {
		String id = p(q, "RecommendID");
		String type = p(q, "RecommendType");
		RecommendList m = new RecommendList();
		if (type.equals("3")) {
			Data.Category c = Data.byId(d.categories, id);
			if (c == null || !c.kind.equals("3")) {
				return fail("找不到该课程分类");
			}
			m.albumName = c.name;
			m.albumPicURL = abs(c.pic);
			m.albumPicURL2 = m.albumPicURL;
			m.content = c.sub;
			m.lessonList = new ArrayList<>();
			for (Data.Lesson l : d.lessons) {
				if (id.equals(l.cat)) {
					m.lessonList.add(lesson(l, null, null));
				}
			}
			return ok(m);
		}
		Data.Album a = Data.byId(d.albums, id);
		if (a == null || (!type.isEmpty() && !type.equals(a.type))) {
			return fail("找不到该专辑");
		}
		Data.User owner = Data.byId(d.users, a.user);
		if (owner != null) {
			m.userPicURL = abs(owner.pic);
			m.nickname = owner.nickname;
		}
		m.createdDate = a.date;
		m.content = a.content;
		m.albumName = a.title;
		m.albumPicURL = abs(a.pic);
		m.albumPicURL2 = m.albumPicURL;
		if (a.type.equals("0")) {
			m.recipeList = new ArrayList<>();
			for (String item : a.items) {
				Data.Recipe r = Data.byId(d.recipes, item);
				if (r != null) {
					Recipe o = recipe(r);
					o.serialNumber = String.valueOf(m.recipeList.size() + 1);
					m.recipeList.add(o);
				}
			}
		} else if (a.type.equals("1")) {
			m.recordList = new ArrayList<>();
			for (String item : a.items) {
				Data.Record r = Data.byId(d.records, item);
				if (r != null) {
					m.recordList.add(bakeRecord(r));
				}
			}
		} else {
			m.lessonList = new ArrayList<>();
			for (String item : a.items) {
				Data.Lesson l = Data.byId(d.lessons, item);
				if (l != null) {
					m.lessonList.add(lesson(l, null, null));
				}
			}
		}
		return ok(m);
	}

	/** 分类里的配方: id 分类, Type 配方类型, Category2ID 子分类("0" 全部), OrderByID 排序 */
	public Object listRecipe(Req q) {
		String cat = p(q, "id");
		String type = p(q, "Type");
		String sub = p(q, "Category2ID");
		List<Data.Recipe> list = new ArrayList<>();
		for (Data.Recipe r : d.recipes) {
			if ((cat.isEmpty() || cat.equals(r.cat)) && (type.isEmpty() || type.equals(r.type))
					&& (sub.isEmpty() || sub.equals("0") || sub.equals(r.sub))) {
				list.add(r);
			}
		}
		switch (p(q, "OrderByID")) {
			case "1":
				list.sort(Comparator.comparing((Data.Recipe r) -> r.date).reversed());
				break;
			case "2":
				list.sort(Comparator.comparing((Data.Recipe r) -> favoriteCount(r)).reversed());
				break;
			case "3":
				list.sort(Comparator.comparing((Data.Recipe r) -> COMPLEXITY.indexOf(r.complexity)));
				break;
			case "4":
				list.sort(Comparator.comparing((Data.Recipe r) -> minutes(r.duration)));
				break;
			default:
				list.sort(Comparator.comparing((Data.Recipe r) -> Integer.parseInt(r.id)));
				break;
		}
		Data.Category c = Data.byId(d.categories, cat);
		RecipeList m = new RecipeList();
		m.recipeListName = c == null ? "全部教程" : c.name;
		m.recipeList = recipes(page(q, list));
		return ok(m);
	}

	public Object listUserRecipe(Req q) {
		Data.User u = Data.byId(d.users, p(q, "UserID"));
		if (u == null) {
			return fail("用户不存在");
		}
		RecipeList m = new RecipeList();
		m.recipeListName = u.nickname + "的教程";
		m.recipeList = recipes(recipesOf(u));
		return ok(m);
	}

	/** 分类的筛选项: 子分类(第一项 "全部", 编号 "0")和排序方式 */
	public Object listCategory(Req q) {
		Data.Category c = Data.byId(d.categories, p(q, "id"));
		if (c == null || (!p(q, "type").isEmpty() && !p(q, "type").equals(c.kind))) {
			return fail("找不到该分类");
		}
		Category m = new Category();
		m.categroyList = new ArrayList<>();
		m.categroyList.add(subCategory("0", "全部"));
		for (Data.Sub s : c.subs) {
			m.categroyList.add(subCategory(s.id, s.name));
		}
		m.orderList = new ArrayList<>();
		for (String[] order : ORDERS) {
			Category.Order o = new Category.Order();
			o.orderByID = order[0];
			o.orderByName = order[1];
			m.orderList.add(o);
		}
		return ok(m);
	}

	/** 收藏的配方(图文和视频), 新收藏的在前 */
	public Object listFavoriteRecipe(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		List<Data.Recipe> list = new ArrayList<>();
		for (Data.Recipe r : favorites(q.user)) {
			if (!r.type.equals("2")) {
				list.add(r);
			}
		}
		RecipeList m = new RecipeList();
		m.recipeListName = "收藏教程";
		m.recipeList = recipes(page(q, list));
		return ok(m);
	}

	/** 我的收藏: 收藏的全部配方和基础配方, 新收藏的在前 */
	public Object listBakeRecommend(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		RecipeList m = new RecipeList();
		m.recipeListName = "我的收藏";
		m.recipeList = recipes(page(q, favorites(q.user)));
		return ok(m);
	}

	public Object searchFavoriteRecipe(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		List<Data.Recipe> list = new ArrayList<>();
		// 与 listFavoriteRecipe 一样只找收藏的教程, 不含基础教程
		for (Data.Recipe r : favorites(q.user)) {
			if (!r.type.equals("2") && matches(r, p(q, "content"))) {
				list.add(r);
			}
		}
		RecipeList m = new RecipeList();
		m.recipeListName = "搜索结果";
		m.recipeList = recipes(page(q, list));
		return ok(m);
	}

	/** 与所给模具同类的模具; Coefficient 为容积与所给模具之比, 用来换算原料用量 */
	public Object listMould(Req q) {
		Data.Mould mould = Data.byId(d.moulds, p(q, "MouldID"));
		if (mould == null) {
			return fail("找不到该模具");
		}
		List<Data.Mould> group = new ArrayList<>();
		for (Data.Mould m : d.moulds) {
			if (m.group.equals(mould.group)) {
				group.add(m);
			}
		}
		group.sort(Comparator.comparing((Data.Mould m) -> m.volume));
		MouldList m = new MouldList();
		m.mouldList = new ArrayList<>();
		// 系数相对同组的标准模具(容积 1), 配方的用量就是按它写的; app 总是拿原用量乘系数
		for (Data.Mould g : group) {
			m.mouldList.add(mouldArea(g, "1", BigDecimal.valueOf(g.volume)
					.setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()));
		}
		return ok(m);
	}

	public Object listAlbum(Req q) {
		List<Data.Album> all = new ArrayList<>(d.albums);
		all.sort(Comparator.comparing((Data.Album a) -> a.date).reversed());
		AlbumList m = new AlbumList();
		m.albumList = new ArrayList<>();
		// 专辑列表只能下拉刷新, 每次应答换掉整个列表: 一次给全
		for (Data.Album a : all) {
			AlbumList.Album o = m.new Album();
			o.albumID = a.id;
			o.albumName = a.title;
			o.albumType = a.type;
			o.albumBrief = a.sub;
			o.albumPicURL = abs(a.pic);
			o.albumPicURL2 = o.albumPicURL;
			m.albumList.add(o);
		}
		return ok(m);
	}

	/** 评论: Type 0 评论配方(ID 为配方编号), 1 评论用户(ID 为用户编号) */
	public Object sendComment(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		String kind = p(q, "Type");
		if (commentTarget(kind, p(q, "ID")) == null) {
			return fail("找不到评论对象");
		}
		if (p(q, "CommentContent").isEmpty()) {
			return fail("评论内容不能为空");
		}
		Data.Comment c = new Data.Comment();
		c.id = Data.nextId(d.comments);
		c.kind = kind;
		c.target = p(q, "ID");
		c.user = q.user.id;
		c.content = p(q, "CommentContent");
		c.date = now();
		d.comments.add(c);
		return ok(new BaseModel());
	}

	public Object listUserRecomment(Req q) {
		if (commentTarget(p(q, "Type"), p(q, "ID")) == null) {
			return fail("找不到评论对象");
		}
		return ok(commentArea(p(q, "Type"), p(q, "ID"), Integer.MAX_VALUE));
	}

	public Object listUserReply(Req q) {
		Data.Comment c = Data.byId(d.comments, p(q, "CommentID"));
		if (c == null) {
			return fail("找不到该评论");
		}
		ReplyList m = new ReplyList();
		m.replySum = String.valueOf(c.replies.size());
		m.replyList = new ArrayList<>();
		for (Data.Reply r : newestFirst(c.replies)) {
			Data.User u = Data.byId(d.users, r.user);
			ReplyList.Reply o = new ReplyList.Reply();
			o.replyID = r.id;
			o.userID = r.user;
			o.userPicURL = u == null ? null : abs(u.pic);
			o.nickname = u == null ? null : u.nickname;
			o.replyContent = r.content;
			o.replyDate = r.date;
			m.replyList.add(o);
		}
		return ok(m);
	}

	public Object sendReply(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.Comment c = Data.byId(d.comments, p(q, "CommentID"));
		if (c == null) {
			return fail("找不到该评论");
		}
		if (p(q, "ReplyContent").isEmpty()) {
			return fail("回复内容不能为空");
		}
		List<Data.Reply> all = new ArrayList<>();
		for (Data.Comment other : d.comments) {
			all.addAll(other.replies);
		}
		Data.Reply r = new Data.Reply();
		r.id = Data.nextId(all);
		r.user = q.user.id;
		r.content = p(q, "ReplyContent");
		r.date = now();
		c.replies.add(r);
		return ok(new BaseModel());
	}

	// ---------------------------------------------------------------- 课程与商户

	public Object getLesson(Req q) {
		Data.Lesson l = Data.byId(d.lessons, p(q, "LessonID"));
		return l == null ? fail("找不到该课程") : ok(lesson(l, null, null));
	}

	public Object listLesson(Req q) {
		Data.User u = Data.byId(d.users, p(q, "UserID"));
		if (u == null) {
			return fail("用户不存在");
		}
		LessonList m = new LessonList();
		m.lessonList = new ArrayList<>();
		for (Data.Lesson l : lessonsOf(u)) {
			m.lessonList.add(lesson(l, null, null));
		}
		return ok(m);
	}

	/** 全部课程, 离所给位置近的在前 */
	public Object listNearLessons(Req q) {
		final Double lat = number(p(q, "latitude"));
		final Double lng = number(p(q, "longitude"));
		if (lat == null || lng == null) {
			return fail("定位未完成，请稍后重试");
		}
		List<Data.Lesson> all = new ArrayList<>(d.lessons);
		all.sort(Comparator.comparing((Data.Lesson l) -> Data.distance(lat, lng, l.lat, l.lng)));
		LessonList m = new LessonList();
		m.nearLessons = new ArrayList<>();
		for (Data.Lesson l : all) {
			m.nearLessons.add(lesson(l, lat, lng));
		}
		return ok(m);
	}

	/** 全部商户, 离所给位置近的在前, 翻页 */
	public Object listMerchant(Req q) {
		final Double lat = number(p(q, "latitude"));
		final Double lng = number(p(q, "longitude"));
		if (lat == null || lng == null) {
			return fail("定位未完成，请稍后重试");
		}
		List<Data.User> all = new ArrayList<>();
		for (Data.User u : d.users) {
			if (isBusiness(u)) {
				all.add(u);
			}
		}
		all.sort(Comparator.comparing((Data.User u) -> Data.distance(lat, lng, u.lat, u.lng)));
		OrganizationList m = new OrganizationList();
		m.listMerchat = new ArrayList<>();
		for (Data.User u : page(q, all)) {
			OrganizationList.Merchant o = m.new Merchant();
			o.userID = u.id;
			o.userType = u.userType;
			o.userName = u.org;
			o.additionInfo = u.info;
			o.UserPicURL = abs(u.pic);
			o.distance = distanceText(Data.distance(lat, lng, u.lat, u.lng));
			m.listMerchat.add(o);
		}
		return ok(m);
	}

	// ---------------------------------------------------------------- 烘焙记录

	public Object getRecord(Req q) {
		Data.Record r = Data.byId(d.records, p(q, "RecordID"));
		return r == null ? fail("找不到该记录") : ok(recordDetail(r));
	}

	/**
	 * 打开当前用户还没完成的同一配方(同一商户)的记录, 没有时新建一条.
	 * Type 0: 按配方 RecipeID; 1: 在商户 UserID 处; 2: 自定义配方.
	 */
	public Object createOrOpenRecord(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		String type = p(q, "Type");
		String recipe = type.equals("2") ? "" : p(q, "RecipeID");
		String business = type.equals("1") ? p(q, "UserID") : "";
		if ((type.equals("0") || !recipe.isEmpty()) && Data.byId(d.recipes, recipe) == null) {
			return fail("找不到该教程");
		}
		if (type.equals("1") && !isBusiness(Data.byId(d.users, business))) {
			return fail("找不到该商户");
		}
		for (Data.Record r : d.records) {
			if (r.user.equals(q.user.id) && r.finish == null && r.recipe.equals(recipe) && r.business.equals(business)) {
				return ok(recordDetail(r));
			}
		}
		Data.Record r = new Data.Record();
		r.id = Data.nextId(d.records);
		r.user = q.user.id;
		r.recipe = recipe;
		r.business = business;
		r.start = now();
		r.state = "0";
		d.records.add(r);
		return ok(recordDetail(r));
	}

	public Object deleteRecord(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.Record r = Data.byId(d.records, p(q, "RecordID"));
		if (r == null) {
			return fail("找不到该记录");
		}
		if (!r.user.equals(q.user.id)) {
			return fail("只能删除自己的记录");
		}
		d.records.remove(r);
		return ok(new BaseModel());
	}

	/** 记录(JSON)整体替换文字、照片和评价; 商户的记录里新添的照片通知该商户 */
	public Object updateRecord(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		if (!p(q, "UserID").isEmpty() && !p(q, "UserID").equals(q.user.id)) {
			return fail("无权修改该记录");
		}
		RecordDetail in = parse(q.body, RecordDetail.class);
		if (in == null || in.titleArea == null) {
			return fail("记录内容为空");
		}
		Data.Record r = Data.byId(d.records, in.titleArea.recordID);
		if (r == null) {
			return fail("找不到该记录");
		}
		if (!r.user.equals(q.user.id)) {
			return fail("只能修改自己的记录");
		}
		Set<String> oldPics = new HashSet<>();
		for (Data.Area a : r.areas) {
			oldPics.add(a.pic);
		}
		r.areas = new ArrayList<>();
		if (in.recordList != null) {
			for (RecordDetail.RecordArea a : in.recordList) {
				if (a == null) {
					continue;
				}
				Data.Area area = new Data.Area();
				area.date = empty(a.recordDate) ? now() : a.recordDate;
				area.text = a.recordText;
				area.pic = empty(a.recordPic) ? null : rel(a.recordPic);
				r.areas.add(area);
			}
		}
		Record f = in.finishArea;
		if (f != null && !(empty(f.recordRank) && empty(f.recordReview))) {
			r.finish = new Data.Finish();
			r.finish.rank = f.recordRank;
			r.finish.review = f.recordReview;
			r.finish.date = empty(f.recordDate) ? now() : f.recordDate;
		}
		if (!empty(in.titleArea.recordState)) {
			r.state = in.titleArea.recordState;
		}
		if (!empty(in.titleArea.businessUserID) && isBusiness(Data.byId(d.users, in.titleArea.businessUserID))) {
			r.business = in.titleArea.businessUserID;
		}
		for (Data.Area a : r.areas) {
			if (a.pic != null && !oldPics.contains(a.pic) && !r.business.isEmpty()) {
				d.notify(r.business, "4", q.user.id, r.recipe, "在烘焙记录里录入了照片", a.pic, now());
			}
		}
		return ok(new BaseModel());
	}

	/** 用户自己的记录, 新的在前, 翻页 */
	public Object getMyRecord(Req q) {
		Data.User u = target(q);
		if (u == null) {
			return q.user == null && p(q, "UserID").isEmpty() ? needLogin() : fail("用户不存在");
		}
		List<Data.Record> list = new ArrayList<>();
		for (Data.Record r : d.records) {
			if (r.user.equals(u.id)) {
				list.add(r);
			}
		}
		return ok(bakeRecordList(page(q, newestRecords(list))));
	}

	/** 用户的记录, 以及在该商户处完成的记录, 翻页 */
	public Object listUserRecord(Req q) {
		Data.User u = target(q);
		if (u == null) {
			return q.user == null && p(q, "UserID").isEmpty() ? needLogin() : fail("用户不存在");
		}
		return ok(bakeRecordList(page(q, relatedRecords(u))));
	}

	public Object listRecord(Req q) {
		Data.Recipe recipe = Data.byId(d.recipes, p(q, "RecipeID"));
		if (recipe == null) {
			return fail("找不到该教程");
		}
		return ok(bakeRecordList(recordsOf(recipe)));
	}

	public Object listRecordTemplate(Req q) {
		return ok(templates("record"));
	}

	public Object listTemplate(Req q) {
		return ok(templates("recipe"));
	}

	public Object getShareRecord(Req q) {
		Data.Record r = Data.byId(d.records, p(q, "RecordID"));
		if (r == null) {
			return fail("找不到该记录");
		}
		Data.Template t = Data.byId(d.templates, p(q, "TemplateID"));
		if (t == null || !t.kind.equals("record")) {
			return fail("找不到该模板");
		}
		Data.User u = Data.byId(d.users, r.user);
		Data.Recipe recipe = Data.byId(d.recipes, r.recipe);
		TemplateContent m = new TemplateContent();
		m.title = (u == null ? "" : u.nickname) + "的烘焙记录：" + (recipe == null ? "自定义配方" : recipe.name);
		m.content = recordSummary(r);
		m.thumbPicURL = abs(cover(r));
		m.thumbPicURL2 = m.thumbPicURL;
		m.longPicURL = abs("/img/long_record" + r.id + ".png");
		m.pageUrl = base + "share/record/" + r.id + "?template=" + t.id;
		return ok(m);
	}

	public Object getShareRecipe(Req q) {
		Data.Recipe r = Data.byId(d.recipes, p(q, "RecipeID"));
		return r == null ? fail("找不到该教程") : ok(shareContent(r, r.type));
	}

	// ---------------------------------------------------------------- 圈子

	/** 动态, 新的在前. SameCity 1: 与所给位置同城; isPopularize 1: 商户的推广; FilterNames: 标签, 逗号分隔 */
	public Object listMoment(Req q) {
		Double lat = number(p(q, "latitude"));
		Double lng = number(p(q, "longitude"));
		Data.City here = lat == null || lng == null ? null : d.cityOf(lat, lng);
		Set<String> tags = new HashSet<>();
		for (String tag : p(q, "FilterNames").split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.add(tag.trim());
			}
		}
		List<Data.Moment> list = new ArrayList<>();
		for (Data.Moment m : d.moments) {
			boolean located = m.lat != 0 || m.lng != 0;
			if (p(q, "SameCity").equals("1") && (here == null || !located || d.cityOf(m.lat, m.lng) != here)) {
				continue;
			}
			if (p(q, "isPopularize").equals("1") && !isBusiness(Data.byId(d.users, m.user))) {
				continue;
			}
			if (!tags.isEmpty() && Collections.disjoint(tags, m.tags)) {
				continue;
			}
			list.add(m);
		}
		list.sort(Comparator.comparing((Data.Moment m) -> m.date).thenComparing(m -> Integer.parseInt(m.id)).reversed());
		CircleList m = new CircleList();
		m.circleList = new ArrayList<>();
		for (Data.Moment moment : page(q, list)) {
			m.circleList.add(moment(moment, q.user));
		}
		return ok(m);
	}

	public Object listTag(Req q) {
		Set<String> names = new LinkedHashSet<>(d.tags);
		for (Data.Moment m : d.moments) {
			names.addAll(m.tags);
		}
		TagList m = new TagList();
		m.tagList = new ArrayList<>();
		for (String name : names) {
			Tag t = new Tag();
			t.name = name;
			m.tagList.add(t);
		}
		return ok(m);
	}

	/** 发动态(JSON). 图片、标签、话题、@ 的人可以是对象, 也可以是字符串 */
	public Object addMoment(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		JsonObject o;
		try {
			o = JsonParser.parseString(q.body).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("动态的格式不对");
		}
		Data.Moment m = new Data.Moment();
		m.id = Data.nextId(d.moments);
		m.user = q.user.id;
		m.date = now();
		m.content = text(o, "content");
		m.type = text(o, "contentType").isEmpty() ? "0" : text(o, "contentType");
		m.linked = text(o, "linkedID");
		if (m.type.equals("1") && Data.byId(d.recipes, m.linked) == null) {
			return fail("找不到该教程");
		}
		if (m.type.equals("2")) {
			Data.Record r = Data.byId(d.records, m.linked);
			if (r == null) {
				return fail("找不到该记录");
			}
			if (!r.user.equals(q.user.id)) {
				return fail("只能分享自己的烘焙记录");
			}
		}
		for (JsonElement e : array(o, "images")) {
			String pic = text(e, "picURL");
			if (!pic.isEmpty()) {
				m.images.add(rel(pic));
			}
		}
		for (JsonElement e : array(o, "tags")) {
			String tag = text(e, "name");
			if (!tag.isEmpty() && !m.tags.contains(tag)) {
				m.tags.add(tag);
			}
		}
		for (JsonElement e : array(o, "topics")) {
			String id = text(e, "id");
			String name = text(e, "name");
			Data.Recipe r = Data.byId(d.recipes, id);
			for (Data.Recipe other : d.recipes) {
				r = r == null && other.name.equals(name) ? other : r;
			}
			if (r != null && !m.topics.contains(r.id)) {
				m.topics.add(r.id);
			}
		}
		for (JsonElement e : array(o, "mentions")) {
			String id = text(e, "UserID");
			String name = text(e, "Nickname");
			Data.User u = Data.byId(d.users, id);
			for (Data.User other : d.users) {
				u = u == null && other.nickname.equals(name) ? other : u;
			}
			if (u != null && !m.mentions.contains(u.id)) {
				m.mentions.add(u.id);
			}
		}
		if (m.content.isEmpty() && m.images.isEmpty() && m.linked.isEmpty()) {
			return fail("说点什么吧");
		}
		Double lat = number(text(o, "Latitude"));
		Double lng = number(text(o, "Longitude"));
		m.lat = lat == null ? 0 : lat;
		m.lng = lng == null ? 0 : lng;
		m.address = text(o, "address");
		if (m.address.isEmpty() && lat != null && lng != null && !(m.lat == 0 && m.lng == 0)) {
			m.address = d.cityOf(m.lat, m.lng).name;
		}
		d.moments.add(m);
		return ok(new BaseModel());
	}

	public Object getMoment(Req q) {
		Data.Moment m = Data.byId(d.moments, p(q, "MomentID"));
		if (m == null) {
			return fail("该动态不存在");
		}
		CirclDetail c = new CirclDetail();
		c.moment = moment(m, q.user);
		return ok(c);
	}

	/** 动态的评论, 新的在前 */
	public Object listMessage(Req q) {
		Data.Moment moment = Data.byId(d.moments, p(q, "MomentID"));
		if (moment == null) {
			return fail("该动态不存在");
		}
		MessageList m = new MessageList();
		m.messageList = new ArrayList<>();
		for (Data.Message msg : page(q, newestFirst(messagesOf(moment)))) {
			Message o = new Message();
			o.momentId = Integer.parseInt(moment.id);
			Data.User from = Data.byId(d.users, msg.from);
			Data.User to = Data.byId(d.users, msg.to);
			o.fromUser = from == null ? null : user(from);
			o.toUser = to == null ? null : user(to);
			o.content = msg.content;
			o.publicDate = msg.date;
			m.messageList.add(o);
		}
		return ok(m);
	}

	/** 评论动态; toUserID 是动态的作者时为直接评论, 否则是回复该用户 */
	public Object addMessage(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.Moment moment = Data.byId(d.moments, p(q, "MomentID"));
		if (moment == null) {
			return fail("该动态不存在");
		}
		if (p(q, "Content").isEmpty()) {
			return fail("评论内容不能为空");
		}
		String to = p(q, "toUserID");
		Data.Message msg = new Data.Message();
		msg.id = Data.nextId(d.messages);
		msg.moment = moment.id;
		msg.from = q.user.id;
		msg.to = to.equals(moment.user) || to.equals(q.user.id) || Data.byId(d.users, to) == null ? "" : to;
		msg.content = p(q, "Content");
		msg.date = now();
		d.messages.add(msg);
		d.noticeForMessage(moment, msg);
		return ok(new BaseModel());
	}

	public Object getCommentCount(Req q) {
		Data.Moment moment = Data.byId(d.moments, p(q, "MomentID"));
		if (moment == null) {
			return fail("该动态不存在");
		}
		NotificationCount m = new NotificationCount();
		m.count = String.valueOf(messagesOf(moment).size());
		return ok(m);
	}

	/** Type 1 点赞, 2 取消 */
	public Object updateLike(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		Data.Moment moment = Data.byId(d.moments, p(q, "MomentID"));
		if (moment == null) {
			return fail("该动态不存在");
		}
		if (p(q, "Type").equals("1")) {
			if (!moment.likes.contains(q.user.id)) {
				moment.likes.add(q.user.id);
				d.notify(moment.user, "1", q.user.id, moment.id, "赞了你的动态", Data.firstImage(moment), now());
			}
		} else {
			moment.likes.remove(q.user.id);
		}
		return ok(new BaseModel());
	}

	public Object listLikeUser(Req q) {
		Data.Moment moment = Data.byId(d.moments, p(q, "MomentID"));
		if (moment == null) {
			return fail("该动态不存在");
		}
		LikeUsersList m = new LikeUsersList();
		m.likeusers = users(page(q, newestFirst(moment.likes)));
		return ok(m);
	}

	/** 关注的人, 新关注的在前 */
	public Object listAttention(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		UserList m = new UserList();
		m.userList = users(page(q, newestFirst(q.user.follows)));
		return ok(m);
	}

	/** 在关注的人里按昵称找 */
	public Object searchAttention(Req q) {
		if (q.user == null) {
			return needLogin();
		}
		String word = p(q, "content").toLowerCase();
		List<String> found = new ArrayList<>();
		for (String id : newestFirst(q.user.follows)) {
			Data.User u = Data.byId(d.users, id);
			if (u != null && u.nickname.toLowerCase().contains(word)) {
				found.add(id);
			}
		}
		UserList m = new UserList();
		m.userList = users(page(q, found));
		return ok(m);
	}

	// ---------------------------------------------------------------- 应答的组装

	User user(Data.User u) {
		User m = new User();
		m.userID = u.id;
		m.nickname = u.nickname;
		m.userPic = abs(u.pic);
		m.userPicUrl = m.userPic;
		m.additionInfo = u.info;
		return m;
	}

	private ArrayList<User> users(List<String> ids) {
		ArrayList<User> list = new ArrayList<>();
		for (String id : ids) {
			Data.User u = Data.byId(d.users, id);
			if (u != null) {
				list.add(user(u));
			}
		}
		return list;
	}

	private UserInfo userInfo(Data.User u, Data.User viewer) {
		List<Data.Recipe> recipes = recipesOf(u);
		List<Data.Record> records = relatedRecords(u);
		List<Data.Lesson> lessons = lessonsOf(u);
		UserInfo m = new UserInfo();
		UserInfo.TitleArea t = new UserInfo.TitleArea();
		t.userID = u.id;
		t.nickname = u.nickname;
		t.userPic = abs(u.pic);
		t.userPicUrl = t.userPic;
		t.additionInfo = u.info;
		t.titlePicURL = abs(u.titlePic);
		t.recipeSum = String.valueOf(recipes.size());
		t.recordSum = String.valueOf(records.size());
		t.lessSum = String.valueOf(lessons.size());
		t.organizationCount = String.valueOf(organizations(u).size());
		t.followedCount = String.valueOf(u.follows.size());
		t.fansCount = String.valueOf(fans(u).size());
		t.followedStatus = viewer != null && viewer.follows.contains(u.id) ? "1" : "0";
		t.userType = u.userType;
		m.titleArea = t;
		UserInfo.BaseInfoArea b = new UserInfo.BaseInfoArea();
		b.url = abs(u.url);
		b.organizationName = u.org;
		b.address = u.address;
		b.phone = u.phone;
		b.businessHours = u.hours;
		b.additionInfo = u.info;
		m.baseInfoArea = b;
		m.picAreaList = new ArrayList<>();
		for (String pic : u.pics) {
			UserInfo.PicArea p = new UserInfo.PicArea();
			p.picUrl = abs(pic);
			m.picAreaList.add(p);
		}
		m.commentArea = commentArea("1", u.id, 3);
		m.recipeAreas = recipes(first(recipes, 3));
		m.recordArea = bakeRecordList(first(records, 3)).recordList;
		m.lessonsAreaa = new ArrayList<>();
		for (Data.Lesson l : first(lessons, 3)) {
			m.lessonsAreaa.add(lesson(l, null, null));
		}
		return m;
	}

	private void fillRecipe(Recipe m, Data.Recipe r) {
		Data.User author = Data.byId(d.users, r.user);
		int type = Integer.parseInt(r.type);
		m.type = r.type;
		m.recipeId = r.id;
		m.recipeName = r.name;
		m.recipePicURL = abs(r.pic);
		m.complexity = r.complexity;
		m.duration = r.duration;
		m.recipeVideoUrl = r.type.equals("1") ? base + "video/" + r.id : null;
		m.contentURL = base + "article/" + r.id;
		m.nickname = author == null ? null : author.nickname;
		m.userPicURL = author == null ? null : abs(author.pic);
		m.text = TYPE_TEXT[type];
		m.color = TYPE_COLOR[type];
	}

	Recipe recipe(Data.Recipe r) {
		Recipe m = new Recipe();
		fillRecipe(m, r);
		return m;
	}

	private ArrayList<Recipe> recipes(List<Data.Recipe> list) {
		ArrayList<Recipe> result = new ArrayList<>();
		for (Data.Recipe r : list) {
			result.add(recipe(r));
		}
		return result;
	}

	private RecipeDetail recipeDetail(Data.Recipe r, Data.User viewer) {
		RecipeDetail m = new RecipeDetail();
		List<Data.Record> records = recordsOf(r);
		RecipeDetail.TitleArea t = new RecipeDetail.TitleArea();
		fillRecipe(t, r);
		t.userID = r.user;
		t.shortName = r.shortName;
		t.quantity = r.quantity;
		t.unit = r.unit;
		t.favorite = favorite(viewer, r) != null ? "1" : "0";
		t.recordSum = String.valueOf(records.size());
		t.commentBefore = r.before;
		t.commentAfter = r.after;
		t.classify = classify(r);
		t.Keyword = r.keyword;
		m.titleArea = t;
		// 成品图: 配方图, 再加上这个配方的烘焙记录里的照片
		m.achievementAreas = new ArrayList<>();
		List<String> pics = new ArrayList<>();
		pics.add(r.pic);
		for (Data.Record record : records) {
			for (Data.Area a : record.areas) {
				if (!empty(a.pic) && pics.size() < 6) {
					pics.add(a.pic);
				}
			}
		}
		for (String pic : pics) {
			RecipeDetail.AchievementArea a = new RecipeDetail.AchievementArea();
			a.recipePicURL = abs(pic);
			m.achievementAreas.add(a);
		}
		m.materialAreas = new ArrayList<>();
		for (Data.MaterialArea area : r.materials) {
			RecipeDetail.MaterialArea o = new RecipeDetail.MaterialArea();
			o.materialAreaName = area.area;
			o.contentList = new ArrayList<>();
			for (List<String> item : area.items) {
				RecipeDetail.MaterialArea.MaterialContent c = new RecipeDetail.MaterialArea.MaterialContent();
				c.materialID = d.materialId(item.get(0));
				c.materialName = item.get(0);
				c.quantity = item.get(1);
				c.unit = item.get(2);
				c.materialPicURL = abs("/img/material" + c.materialID + ".png");
				o.contentList.add(c);
			}
			m.materialAreas.add(o);
		}
		m.equipmentAreas = new ArrayList<>();
		for (List<String> item : r.equipment) {
			RecipeDetail.EquipmentArea e = new RecipeDetail.EquipmentArea();
			e.equipID = d.equipmentId(item.get(0));
			e.equipmentName = item.get(0);
			e.quantity = item.get(1);
			e.equipmentPicURL = abs("/img/equip" + e.equipID + ".png");
			m.equipmentAreas.add(e);
		}
		m.mouldAreas = new ArrayList<>();
		for (List<String> item : r.moulds) {
			Data.Mould mould = Data.byId(d.moulds, item.get(0));
			if (mould != null) {
				m.mouldAreas.add(mouldArea(mould, item.get(1), "1"));
			}
		}
		m.stepAreas = new ArrayList<>();
		for (int i = 0; i < r.steps.size(); i++) {
			Data.Step s = r.steps.get(i);
			RecipeDetail.StepArea o = new RecipeDetail.StepArea();
			o.stepNumber = String.valueOf(i + 1);
			o.stepContent = s.text;
			o.time = s.time;
			RecipeDetail.StepArea.RecipeStepPic pic = new RecipeDetail.StepArea.RecipeStepPic();
			pic.recipeStepPicID = r.id + "_" + (i + 1);
			pic.recipeStepPicURL = abs("/img/step" + r.id + "_" + (i + 1) + ".png");
			o.stepPicList = new ArrayList<>(Collections.singletonList(pic));
			o.termList = new ArrayList<>();
			for (String termId : s.terms) {
				Data.Term term = Data.byId(d.terms, termId);
				if (term != null) {
					RecipeDetail.StepArea.Term stepTerm = new RecipeDetail.StepArea.Term();
					stepTerm.termName = term.name;
					stepTerm.termURL = base + "term/" + term.id;
					o.termList.add(stepTerm);
				}
			}
			m.stepAreas.add(o);
		}
		m.commentArea = commentArea("0", r.id, 3);
		m.recordAreas = bakeRecordList(first(records, 3)).recordList;
		m.shareArea = shareContent(r, r.type);
		return m;
	}

	private RecipeDetail.MouldArea mouldArea(Data.Mould mould, String quantity, String coefficient) {
		RecipeDetail.MouldArea m = new RecipeDetail.MouldArea();
		m.mouldID = mould.id;
		m.mouldName = mould.name;
		m.quantity = quantity;
		m.cofficient = coefficient;
		m.mouldPicURL = abs(mould.pic);
		return m;
	}

	private TemplateContent shareContent(Data.Recipe r, String type) {
		String kind = "1".equals(type) ? "视频教程" : "2".equals(type) ? "基础教程" : "图文教程";
		TemplateContent m = new TemplateContent();
		m.title = r.name + " | " + kind;
		m.content = "分享一个" + kind + "「" + r.name + "」，难度" + r.complexity + "，耗时" + r.duration + "，一起来做吧！";
		m.thumbPicURL = abs(r.pic);
		m.thumbPicURL2 = m.thumbPicURL;
		m.longPicURL = abs("/img/long_recipe" + r.id + ".png");
		m.pageUrl = base + "share/recipe/" + r.id;
		return m;
	}

	private ArrayList<RecipeCategory> categories(String kind) {
		ArrayList<RecipeCategory> list = new ArrayList<>();
		for (Data.Category c : d.categories) {
			if (c.kind.equals(kind)) {
				int count = 0;
				for (Data.Recipe r : d.recipes) {
					count += c.id.equals(r.cat) ? 1 : 0;
				}
				for (Data.Lesson l : d.lessons) {
					count += c.id.equals(l.cat) ? 1 : 0;
				}
				RecipeCategory o = new RecipeCategory();
				o.rtCategoryID = c.id;
				o.rtcName = c.name;
				o.rtcSubTitle = c.sub + " · " + count + (kind.equals("3") ? "门课程" : "个教程");
				o.rtcPicURL = abs(c.pic);
				o.rtcPicURL2 = o.rtcPicURL;
				list.add(o);
			}
		}
		return list;
	}

	private static Category.SubCategory subCategory(String id, String name) {
		Category.SubCategory s = new Category.SubCategory();
		s.category2ID = id;
		s.category2Name = name;
		return s;
	}

	private UserInfo.CommentArea commentArea(String kind, String target, int limit) {
		List<Data.Comment> list = new ArrayList<>();
		for (Data.Comment c : d.comments) {
			if (c.kind.equals(kind) && c.target.equals(target)) {
				list.add(c);
			}
		}
		UserInfo.CommentArea m = new UserInfo.CommentArea();
		m.commentSum = String.valueOf(list.size());
		m.commentList = new ArrayList<>();
		List<Data.Comment> newest = newestFirst(list);
		newest.sort(Comparator.comparing((Data.Comment c) -> c.date).reversed()); // 按时间, 同一时间后写的在前
		for (Data.Comment c : first(newest, limit)) {
			Data.User u = Data.byId(d.users, c.user);
			Comment o = new Comment();
			o.commentID = c.id;
			o.userID = c.user;
			o.userPicURL = u == null ? null : abs(u.pic);
			o.nickName = u == null ? null : u.nickname;
			o.commentContent = c.content;
			o.commentDate = c.date;
			o.replySum = String.valueOf(c.replies.size());
			o.commentRank = isBusiness(u) ? "1" : "0"; // 认证商户的评论带钩
			m.commentList.add(o);
		}
		return m;
	}

	private Object commentTarget(String kind, String id) {
		return kind.equals("0") ? Data.byId(d.recipes, id) : kind.equals("1") ? Data.byId(d.users, id) : null;
	}

	private Lesson lesson(Data.Lesson l, Double lat, Double lng) {
		Data.User org = Data.byId(d.users, l.user);
		Data.Recipe r = Data.byId(d.recipes, l.recipe);
		Lesson m = new Lesson();
		m.lessonID = l.id;
		m.lessonName = l.name;
		m.lessonPicURL = abs(l.pic);
		m.organizationName = org == null ? null : org.org;
		m.contactName = l.contact;
		m.contactPhone = l.phone;
		m.lessonAddress = l.address;
		m.position = l.lng + "," + l.lat; // 经度,纬度
		m.distance = lat == null || lng == null ? null : distanceText(Data.distance(lat, lng, l.lat, l.lng));
		m.brief = l.brief;
		m.date = l.date;
		if (r != null) {
			m.recipeID = r.id;
			m.recipeName = r.name;
			m.recipePicURL = abs(r.pic);
		}
		m.type = "3";
		m.text = "课程";
		m.color = "#2196F3";
		return m;
	}

	BakeRecord bakeRecord(Data.Record r) {
		Data.User u = Data.byId(d.users, r.user);
		Data.User b = Data.byId(d.users, r.business);
		Data.Recipe recipe = Data.byId(d.recipes, r.recipe);
		String recipeName = recipe == null ? "自定义配方" : "「" + recipe.name + "」";
		BakeRecord m = new BakeRecord();
		m.recordID = r.id;
		m.userID = r.user;
		m.userPic = u == null ? null : abs(u.pic);
		m.nickname = u == null ? null : u.nickname;
		m.recordStartDate = r.start;
		m.recordDate = r.finish != null ? r.finish.date : r.areas.isEmpty() ? r.start : r.areas.get(r.areas.size() - 1).date;
		m.recordRank = r.finish == null ? null : r.finish.rank;
		m.recordReview = r.finish == null ? null : r.finish.review;
		m.recordPicURL = abs(cover(r));
		m.businessUserID = r.business;
		m.businessUserName = b == null ? null : b.org;
		m.recipeID = r.recipe;
		m.recipeName = recipe == null ? null : recipe.name;
		m.recordName = "#我#的" + recipeName + "烘焙记录";
		m.recordTitle = "#我#" + (b == null ? "" : "在" + b.org) + "烘焙了" + recipeName;
		m.recordState = r.state;
		return m;
	}

	private BakeRecordList bakeRecordList(List<Data.Record> list) {
		BakeRecordList m = new BakeRecordList();
		m.recordList = new ArrayList<>();
		for (Data.Record r : list) {
			m.recordList.add(bakeRecord(r));
		}
		return m;
	}

	private RecordDetail recordDetail(Data.Record r) {
		Data.User b = Data.byId(d.users, r.business);
		RecordDetail m = new RecordDetail();
		m.titleArea = bakeRecord(r);
		m.recordList = new ArrayList<>();
		for (Data.Area a : r.areas) {
			RecordDetail.RecordArea o = new RecordDetail.RecordArea();
			o.recordDate = a.date;
			o.recordText = a.text;
			o.recordPic = abs(a.pic);
			o.businessUserId = r.business;
			o.businessUserName = b == null ? null : b.org;
			m.recordList.add(o);
		}
		if (r.finish != null) {
			Record f = new Record();
			f.recordID = r.id;
			f.recordRank = r.finish.rank;
			f.recordReview = r.finish.review;
			f.recordDate = r.finish.date;
			f.recordName = m.titleArea.recordName;
			f.recordPicURL = m.titleArea.recordPicURL;
			m.finishArea = f;
		}
		return m;
	}

	private TemplateList templates(String kind) {
		TemplateList m = new TemplateList();
		m.templateList = new ArrayList<>();
		for (Data.Template t : d.templates) {
			if (t.kind.equals(kind)) {
				Template o = new Template();
				o.templateID = t.id;
				o.templateName = t.name;
				o.templatePicURL = abs(t.pic);
				m.templateList.add(o);
			}
		}
		return m;
	}

	Moment moment(Data.Moment m, Data.User viewer) {
		Data.User u = Data.byId(d.users, m.user);
		Moment o = new Moment();
		o.id = Integer.parseInt(m.id);
		o.userId = m.user;
		if (u != null) {
			o.userPic = abs(u.pic);
			o.nickname = u.nickname;
			o.name = isBusiness(u) ? u.org : null;
			o.sex = u.sex;
			o.level = level(u);
		}
		o.lat = m.lat;
		o.lng = m.lng;
		o.address = m.address;
		o.publicDate = m.date;
		o.content = m.content;
		o.contentType = m.type;
		o.linkedID = m.linked.isEmpty() ? null : m.linked;
		if (m.type.equals("1")) {
			Data.Recipe r = Data.byId(d.recipes, m.linked);
			o.linkedTitle = r == null ? "该教程已删除" : r.name;
			o.thumbnail = r == null ? null : abs(r.pic);
			o.link = base + "article/" + m.linked;
		} else if (m.type.equals("2")) {
			Data.Record r = Data.byId(d.records, m.linked);
			o.recordId = m.linked;
			o.linkedTitle = r == null ? "该记录已删除"
					: bakeRecord(r).recordTitle.replace("#我#", u == null ? "" : u.nickname);
			o.thumbnail = r == null ? null : abs(cover(r));
			o.link = base + "share/record/" + m.linked;
		}
		o.images = new ArrayList<>();
		for (String pic : m.images) {
			Image i = new Image();
			i.picurl = abs(pic);
			i.picURL2 = i.picurl;
			o.images.add(i);
		}
		o.likedUsers = users(newestFirst(m.likes));
		o.isLike = viewer != null && m.likes.contains(viewer.id) ? 1 : 0;
		o.topics = new ArrayList<>();
		for (String id : m.topics) {
			Data.Recipe r = Data.byId(d.recipes, id);
			if (r != null) {
				Topic t = new Topic();
				t.id = Integer.parseInt(r.id);
				t.name = r.name;
				t.type = r.type;
				o.topics.add(t);
			}
		}
		o.tags = new ArrayList<>();
		for (String name : m.tags) {
			Tag t = new Tag();
			t.name = name;
			o.tags.add(t);
		}
		o.mentions = users(m.mentions);
		o.likeCount = m.likes.size();
		o.commentCount = messagesOf(m).size();
		return o;
	}

	// ---------------------------------------------------------------- 查询

	private List<Data.Recipe> recipesOf(Data.User u) {
		List<Data.Recipe> list = new ArrayList<>();
		for (Data.Recipe r : d.recipes) {
			if (u.id.equals(r.user)) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparing((Data.Recipe r) -> r.date).reversed());
		return list;
	}

	private List<Data.Lesson> lessonsOf(Data.User u) {
		List<Data.Lesson> list = new ArrayList<>();
		for (Data.Lesson l : d.lessons) {
			if (u.id.equals(l.user)) {
				list.add(l);
			}
		}
		return list;
	}

	/** 用户的记录和在该商户处完成的记录, 新的在前 */
	private List<Data.Record> relatedRecords(Data.User u) {
		List<Data.Record> list = new ArrayList<>();
		for (Data.Record r : d.records) {
			if (u.id.equals(r.user) || u.id.equals(r.business)) {
				list.add(r);
			}
		}
		return newestRecords(list);
	}

	private List<Data.Record> recordsOf(Data.Recipe recipe) {
		List<Data.Record> list = new ArrayList<>();
		for (Data.Record r : d.records) {
			if (recipe.id.equals(r.recipe)) {
				list.add(r);
			}
		}
		return newestRecords(list);
	}

	private static List<Data.Record> newestRecords(List<Data.Record> list) {
		list.sort(Comparator.comparing((Data.Record r) -> r.start).thenComparing(r -> Integer.parseInt(r.id)).reversed());
		return list;
	}

	private List<Data.Message> messagesOf(Data.Moment m) {
		List<Data.Message> list = new ArrayList<>();
		for (Data.Message msg : d.messages) {
			if (m.id.equals(msg.moment)) {
				list.add(msg);
			}
		}
		list.sort(Comparator.comparing((Data.Message msg) -> msg.date).thenComparing(msg -> Integer.parseInt(msg.id)));
		return list;
	}

	private List<Data.User> fans(Data.User u) {
		List<Data.User> list = new ArrayList<>();
		for (Data.User other : d.users) {
			if (other.follows.contains(u.id)) {
				list.add(other);
			}
		}
		return list;
	}

	/** 相关商户: 用户的记录所在的商户, 以及用户关注的商户 */
	private List<Data.User> organizations(Data.User u) {
		Set<String> ids = new LinkedHashSet<>();
		for (Data.Record r : d.records) {
			if (u.id.equals(r.user) && !r.business.isEmpty()) {
				ids.add(r.business);
			}
		}
		ids.addAll(u.follows);
		List<Data.User> list = new ArrayList<>();
		for (String id : ids) {
			Data.User b = Data.byId(d.users, id);
			if (isBusiness(b) && b != u) {
				list.add(b);
			}
		}
		return list;
	}

	/** 收藏的配方, 新收藏的在前 */
	private List<Data.Recipe> favorites(Data.User u) {
		List<Data.Favorite> mine = new ArrayList<>();
		for (Data.Favorite f : d.favorites) {
			if (f.user.equals(u.id)) {
				mine.add(f);
			}
		}
		List<Data.Recipe> list = new ArrayList<>();
		for (Data.Favorite f : newestFirst(mine)) {
			Data.Recipe r = Data.byId(d.recipes, f.recipe);
			if (r != null) {
				list.add(r);
			}
		}
		return list;
	}

	private Data.Favorite favorite(Data.User u, Data.Recipe r) {
		if (u == null) {
			return null;
		}
		for (Data.Favorite f : d.favorites) {
			if (f.user.equals(u.id) && f.recipe.equals(r.id)) {
				return f;
			}
		}
		return null;
	}

	private int favoriteCount(Data.Recipe r) {
		int count = 0;
		for (Data.Favorite f : d.favorites) {
			count += f.recipe.equals(r.id) ? 1 : 0;
		}
		return count;
	}

	private boolean matches(Data.Recipe r, String word) {
		if (word.isEmpty()) {
			return true;
		}
		StringBuilder text = new StringBuilder();
		text.append(r.name).append(' ').append(r.shortName).append(' ').append(r.keyword).append(' ').append(classify(r));
		for (Data.MaterialArea area : r.materials) {
			for (List<String> item : area.items) {
				text.append(' ').append(item.get(0));
			}
		}
		Data.User author = Data.byId(d.users, r.user);
		if (author != null) {
			text.append(' ').append(author.nickname);
		}
		return text.toString().toLowerCase().contains(word.toLowerCase());
	}

	private double authorDistance(Data.Recipe r, Double lat, Double lng) {
		Data.User author = Data.byId(d.users, r.user);
		return lat == null || lng == null || author == null ? 0 : Data.distance(lat, lng, author.lat, author.lng);
	}

	private String classify(Data.Recipe r) {
		Data.Category c = Data.byId(d.categories, r.cat);
		if (c == null) {
			return "";
		}
		for (Data.Sub s : c.subs) {
			if (s.id.equals(r.sub)) {
				return c.name + "·" + s.name;
			}
		}
		return c.name;
	}

	/** 记录的封面: 最后一张照片, 没有时用配方的图 */
	String cover(Data.Record r) {
		for (int i = r.areas.size() - 1; i >= 0; i--) {
			if (!empty(r.areas.get(i).pic)) {
				return r.areas.get(i).pic;
			}
		}
		Data.Recipe recipe = Data.byId(d.recipes, r.recipe);
		return recipe == null ? null : recipe.pic;
	}

	String recordSummary(Data.Record r) {
		if (r.finish != null && !empty(r.finish.review)) {
			return r.finish.review;
		}
		for (Data.Area a : r.areas) {
			if (!empty(a.text)) {
				return a.text;
			}
		}
		Data.User u = Data.byId(d.users, r.user);
		return bakeRecord(r).recordTitle.replace("#我#", u == null ? "" : u.nickname);
	}

	/** 等级: 每三条记录或动态升一级 */
	private String level(Data.User u) {
		int count = 0;
		for (Data.Record r : d.records) {
			count += u.id.equals(r.user) ? 1 : 0;
		}
		for (Data.Moment m : d.moments) {
			count += u.id.equals(m.user) ? 1 : 0;
		}
		return "LV" + (1 + count / 3);
	}

	// ---------------------------------------------------------------- 工具

	/** 本页: Continue "0" 从头, "1" 接着这个客户端在同一列表(方法和其它参数相同)上次给到的地方 */
	private <T> List<T> page(Req q, List<T> all) {
		if (!q.params.containsKey("Continue")) {
			return all;
		}
		StringBuilder key = new StringBuilder(q.client).append(' ').append(q.method);
		for (Map.Entry<String, String> e : new TreeMap<>(q.params).entrySet()) {
			// 位置会随定位略有变化, 不算作另一个列表
			if (!e.getKey().equals("Continue") && !e.getKey().equals("latitude") && !e.getKey().equals("longitude")) {
				key.append(' ').append(e.getKey()).append('=').append(e.getValue());
			}
		}
		Integer place = places.get(key.toString());
		int from = p(q, "Continue").equals("1") && place != null ? Math.min(place, all.size()) : 0;
		int to = Math.min(from + PAGE_SIZE, all.size());
		places.put(key.toString(), to);
		return new ArrayList<>(all.subList(from, to));
	}

	private static <T> List<T> first(List<T> list, int count) {
		return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** 参数 UserID 所指的用户, 没有时为当前用户 */
	private Data.User target(Req q) {
		return p(q, "UserID").isEmpty() ? q.user : Data.byId(d.users, p(q, "UserID"));
	}

	Data.User sessionUser(String token) {
		return token == null ? null : Data.byId(d.users, sessions.get(token));
	}

	private void newSession(Req q, Data.User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.id);
		q.newSession = token;
	}

	static boolean isBusiness(Data.User u) {
		return u != null && "3".equals(u.userType);
	}

	/** 相对路径补上服务器地址 */
	String abs(String path) {
		return path == null || path.isEmpty() || !path.startsWith("/") ? path : base + path.substring(1);
	}

	/** 本服务器的地址存为相对路径 */
	String rel(String url) {
		return url != null && url.startsWith(base) ? "/" + url.substring(base.length()) : url;
	}

	private <T> T parse(String json, Class<T> type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	/** 数组元素: 对象时取其 key, 字符串时就是它本身 */
	private static String text(JsonElement e, String key) {
		if (e.isJsonObject()) {
			return text(e.getAsJsonObject(), key);
		}
		return e.isJsonPrimitive() ? e.getAsString().trim() : "";
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static String p(Req q, String key) {
		String value = q.params.get(key);
		return value == null ? "" : value.trim();
	}

	private static Double number(String text) {
		try {
			return text.isEmpty() ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int minutes(String duration) {
		String digits = duration == null ? "" : duration.replaceAll("\\D", "");
		return digits.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(digits);
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	static String distanceText(double meters) {
		return meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static <T extends BaseModel> T ok(T m) {
		m.result = "1";
		return m;
	}

	static BaseModel fail(String msg) {
		BaseModel m = new BaseModel();
		m.result = "0";
		m.msg = msg;
		return m;
	}

	private static BaseModel needLogin() {
		return fail("请先登录");
	}
}
