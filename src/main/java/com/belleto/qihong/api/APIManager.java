/*
 * Gives the app one place to call the server: each endpoint method names its endpoint, picks the
 * class the answer is parsed into and hands the caller's listeners to a RequestAction, which is
 * added to a single shared Volley queue. Form fields go through post, whole objects through
 * postJson, and the photo upload through multipart; the URL is the current base followed by the
 * endpoint name, read when the request is built. getInstance must be called before any request,
 * and setBaseUrl points every later request elsewhere.
 */
package com.belleto.qihong.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belleto.qihong.pojo.*;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * 接口管理: 每个方法向 基地址+方法名 发一次 POST, 应答在主线程交给监听者.
 * 基地址指向本机的接口服务(默认 127.0.0.1:8090), 测试和启动器可以改.
 */
public class APIManager {
	/**
	 * Used until setBaseUrl is called; it already ends with a slash, as every base must for the
	 * plain concatenation in request.
	 */
	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";
	/**
	 * Static, so one base applies to every request from the singleton; changing it does not touch
	 * requests already queued, whose URLs were built earlier.
	 */
	private static String sBaseUrl = DEFAULT_BASE_URL;

	/**
	 * Created on the first getInstance call and kept in this static field from then on.
	 */
	private static APIManager instance;

	/**
	 * The application context, so the singleton does not keep an activity alive however long it
	 * lives.
	 */
	private final Context mContext;
	/**
	 * All endpoints share this one queue; Volley.newRequestQueue creates and starts it, so
	 * requests run as soon as they are added.
	 */
	private final RequestQueue mRequestQueue;

	private APIManager(Context context) {
		mContext = context.getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * Synchronized so two threads calling at once cannot build two instances; only the context of
	 * the first call is used, later ones are ignored.
	 */
	public static synchronized APIManager getInstance(Context context) {
		if (instance == null) {
			instance = new APIManager(context);
		}
		return instance;
	}

	public static void setBaseUrl(String baseUrl) {
		// Adds a missing trailing slash: a base ending in "/api" becomes "/api/", so getRecipe
		// resolves to "…/api/getRecipe". A null argument throws NullPointerException from
		// endsWith.
		sBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

	public static String getBaseUrl() {
		return sBaseUrl;
	}

	public ImageLoader getImageLoader() {
		// Runs ImageCacheManager.init with the application context on every call before asking the
		// cache manager for its loader, so the loader is not fetched before init.
		ImageCacheManager.init(mContext);
		return ImageCacheManager.getInstance().getImageLoader();
	}

	private <T> RequestAction<T> request(String method, Class<T> clazz,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		// Builds one request whose URL is the base read now plus method; method may already carry
		// a query string, as updateRecord's does.
		return new RequestAction<T>(mContext, sBaseUrl + method, clazz, errorListener, listener);
	}

	/**
	 * Form-encoded post: the parameters go to RequestAction.form and the request is queued at
	 * once. The endpoints without fields pass null here instead of an empty map.
	 */
	private <T> void post(String method, Map<String, String> parameters, Class<T> clazz,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		mRequestQueue.add(request(method, clazz, errorListener, listener).form(parameters));
	}

	/**
	 * Same as post but the body object goes to RequestAction.json, for endpoints that take a whole
	 * object or list rather than separate fields.
	 */
	private <T> void postJson(String method, Object body, Class<T> clazz,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		mRequestQueue.add(request(method, clazz, errorListener, listener).json(body));
	}

	/**
	 * This and the next seven endpoints send no fields at all; each differs only in the endpoint
	 * name and the class the answer is parsed into.
	 */
	public void userLogout(Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("userLogout", null, BaseModel.class, errorListener, listener);
	}

	public void listFollowed(Response.ErrorListener errorListener,
			Response.Listener<UserInfoList> listener) {
		// listFollowed and listFans share UserInfoList, so one listener type can serve both lists.
		post("listFollowed", null, UserInfoList.class, errorListener, listener);
	}

	public void listFans(Response.ErrorListener errorListener,
			Response.Listener<UserInfoList> listener) {
		post("listFans", null, UserInfoList.class, errorListener, listener);
	}

	public void getNotificationCount(Response.ErrorListener errorListener,
			Response.Listener<NotificationCount> listener) {
		post("getNotificationCount", null, NotificationCount.class, errorListener, listener);
	}

	public void listRecipeCategory(Response.ErrorListener errorListener,
			Response.Listener<RecipeCATList> listener) {
		post("listRecipeCategory", null, RecipeCATList.class, errorListener, listener);
	}

	public void listRecordTemplate(Response.ErrorListener errorListener,
			Response.Listener<TemplateList> listener) {
		// listRecordTemplate and listTemplate both answer with a TemplateList and differ only in
		// endpoint.
		post("listRecordTemplate", null, TemplateList.class, errorListener, listener);
	}

	public void listTemplate(Response.ErrorListener errorListener,
			Response.Listener<TemplateList> listener) {
		post("listTemplate", null, TemplateList.class, errorListener, listener);
	}

	public void listTag(Response.ErrorListener errorListener,
			Response.Listener<TagList> listener) {
		post("listTag", null, TagList.class, errorListener, listener);
	}

	/**
	 * This and the form endpoints below take a Hashtable, which throws NullPointerException on a
	 * null key or value at put, so a missing field must be left out rather than stored as null.
	 */
	public void userLogin(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<User> listener) {
		// userLogin and userRegister both answer with a User.
		post("userLogin", parameters, User.class, errorListener, listener);
	}

	public void userRegister(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<User> listener) {
		post("userRegister", parameters, User.class, errorListener, listener);
	}

	public void userRegisterSms(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("userRegisterSms", parameters, BaseModel.class, errorListener, listener);
	}

	public void checkRegisterSms(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<Protocol> listener) {
		// The SMS check answers with a Protocol rather than the BaseModel returned when sending
		// the code.
		post("checkRegisterSms", parameters, Protocol.class, errorListener, listener);
	}

	public void userUpdatePW(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("userUpdatePW", parameters, BaseModel.class, errorListener, listener);
	}

	public void userUpdateHead(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("userUpdateHead", parameters, BaseModel.class, errorListener, listener);
	}

	public void getUserInfo(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<UserInfo> listener) {
		post("getUserInfo", parameters, UserInfo.class, errorListener, listener);
	}

	public void updateFollowed(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("updateFollowed", parameters, BaseModel.class, errorListener, listener);
	}

	public void listOrganization(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<UserInfo.OrganizationArea> listener) {
		// The answer is parsed straight into the nested class UserInfo.OrganizationArea, not into
		// a list class of its own.
		post("listOrganization", parameters, UserInfo.OrganizationArea.class, errorListener, listener);
	}

	public void getWXUser(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<WXUser> listener) {
		post("getWXUser", parameters, WXUser.class, errorListener, listener);
	}

	public void listNotification(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<NotificationList> listener) {
		post("listNotification", parameters, NotificationList.class, errorListener, listener);
	}

	public void listHomeData(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<HomeData> listener) {
		post("listHomeData", parameters, HomeData.class, errorListener, listener);
	}

	public void getRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeDetail> listener) {
		// getRecipe and getRecipeByVideo fill the same RecipeDetail class, so either answer can go
		// to the same listener.
		post("getRecipe", parameters, RecipeDetail.class, errorListener, listener);
	}

	public void getRecipeByVideo(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeDetail> listener) {
		post("getRecipeByVideo", parameters, RecipeDetail.class, errorListener, listener);
	}

	public void getBaseRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseRecipe> listener) {
		post("getBaseRecipe", parameters, BaseRecipe.class, errorListener, listener);
	}

	public void getShareTemplate(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<TemplateContent> listener) {
		// getShareTemplate, getShareRecord and getShareRecipe all answer with TemplateContent.
		post("getShareTemplate", parameters, TemplateContent.class, errorListener, listener);
	}

	public void updateFavorite(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("updateFavorite", parameters, BaseModel.class, errorListener, listener);
	}

	public void listSearchRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<SearchRecipeList> listener) {
		post("listSearchRecipe", parameters, SearchRecipeList.class, errorListener, listener);
	}

	public void listRecommend(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecommendList> listener) {
		post("listRecommend", parameters, RecommendList.class, errorListener, listener);
	}

	public void listRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeList> listener) {
		// listRecipe, listUserRecipe, listFavoriteRecipe, listBakeRecommend and
		// searchFavoriteRecipe all parse into RecipeList; only the endpoint and the fields differ.
		post("listRecipe", parameters, RecipeList.class, errorListener, listener);
	}

	public void listUserRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeList> listener) {
		post("listUserRecipe", parameters, RecipeList.class, errorListener, listener);
	}

	public void listCategory(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<Category> listener) {
		post("listCategory", parameters, Category.class, errorListener, listener);
	}

	public void listFavoriteRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeList> listener) {
		post("listFavoriteRecipe", parameters, RecipeList.class, errorListener, listener);
	}

	public void listBakeRecommend(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeList> listener) {
		post("listBakeRecommend", parameters, RecipeList.class, errorListener, listener);
	}

	public void listMould(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<MouldList> listener) {
		post("listMould", parameters, MouldList.class, errorListener, listener);
	}

	public void listAlbum(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<AlbumList> listener) {
		post("listAlbum", parameters, AlbumList.class, errorListener, listener);
	}

	public void sendComment(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("sendComment", parameters, BaseModel.class, errorListener, listener);
	}

	public void listUserRecomment(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<UserInfo.CommentArea> listener) {
		// Like listOrganization, this parses into a class nested in UserInfo.
		post("listUserRecomment", parameters, UserInfo.CommentArea.class, errorListener, listener);
	}

	public void listUserReply(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<ReplyList> listener) {
		post("listUserReply", parameters, ReplyList.class, errorListener, listener);
	}

	public void sendReply(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("sendReply", parameters, BaseModel.class, errorListener, listener);
	}

	public void getLesson(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<Lesson> listener) {
		post("getLesson", parameters, Lesson.class, errorListener, listener);
	}

	public void listLesson(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<LessonList> listener) {
		// listLesson and listNearLessons share LessonList.
		post("listLesson", parameters, LessonList.class, errorListener, listener);
	}

	public void listNearLessons(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<LessonList> listener) {
		post("listNearLessons", parameters, LessonList.class, errorListener, listener);
	}

	public void listMerchant(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<OrganizationList> listener) {
		post("listMerchant", parameters, OrganizationList.class, errorListener, listener);
	}

	public void getRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecordDetail> listener) {
		// getRecord and createOrOpenRecord both return a RecordDetail, the same class updateRecord
		// sends as its body.
		post("getRecord", parameters, RecordDetail.class, errorListener, listener);
	}

	public void createOrOpenRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecordDetail> listener) {
		post("createOrOpenRecord", parameters, RecordDetail.class, errorListener, listener);
	}

	public void deleteRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("deleteRecord", parameters, BaseModel.class, errorListener, listener);
	}

	public void getMyRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BakeRecordList> listener) {
		// getMyRecord, listUserRecord and listRecord all parse into BakeRecordList.
		post("getMyRecord", parameters, BakeRecordList.class, errorListener, listener);
	}

	public void listUserRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BakeRecordList> listener) {
		post("listUserRecord", parameters, BakeRecordList.class, errorListener, listener);
	}

	public void listRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BakeRecordList> listener) {
		post("listRecord", parameters, BakeRecordList.class, errorListener, listener);
	}

	public void getShareRecord(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<TemplateContent> listener) {
		post("getShareRecord", parameters, TemplateContent.class, errorListener, listener);
	}

	public void getShareRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<TemplateContent> listener) {
		post("getShareRecipe", parameters, TemplateContent.class, errorListener, listener);
	}

	public void listMoment(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<CircleList> listener) {
		post("listMoment", parameters, CircleList.class, errorListener, listener);
	}

	public void getMoment(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<CirclDetail> listener) {
		post("getMoment", parameters, CirclDetail.class, errorListener, listener);
	}

	public void listMessage(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<MessageList> listener) {
		post("listMessage", parameters, MessageList.class, errorListener, listener);
	}

	public void addMessage(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("addMessage", parameters, BaseModel.class, errorListener, listener);
	}

	public void getCommentCount(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<NotificationCount> listener) {
		// Comment counts reuse NotificationCount, the class of getNotificationCount.
		post("getCommentCount", parameters, NotificationCount.class, errorListener, listener);
	}

	public void updateLike(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		post("updateLike", parameters, BaseModel.class, errorListener, listener);
	}

	public void listLikeUser(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<LikeUsersList> listener) {
		post("listLikeUser", parameters, LikeUsersList.class, errorListener, listener);
	}

	public void listAttention(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<UserList> listener) {
		// listAttention and searchAttention both answer with a UserList.
		post("listAttention", parameters, UserList.class, errorListener, listener);
	}

	public void searchAttention(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<UserList> listener) {
		post("searchAttention", parameters, UserList.class, errorListener, listener);
	}

	public void searchFavoriteRecipe(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<RecipeList> listener) {
		post("searchFavoriteRecipe", parameters, RecipeList.class, errorListener, listener);
	}

	/** pic 是本地文件路径, 以 multipart 上传, 其余参数作为表单字段. */
	public void updatePhoto(Hashtable<String, String> parameters, Response.ErrorListener errorListener,
			Response.Listener<PicModel> listener) {
		// Building the multipart request can throw IOException; then nothing is queued and the
		// error listener is called right away on the calling thread, before this method returns,
		// instead of later through the queue.
		try {
			// The pic value is read from the same table and passed as the file path for the part
			// named pic.
			mRequestQueue.add(request("updatePhoto", PicModel.class, errorListener, listener)
					.multipart(parameters, "pic", parameters.get("pic")));
		} catch (IOException e) {
			// The IOException is wrapped in a VolleyError so callers handle it through the same
			// listener as network failures.
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}

	public void addMoment(Moment moment, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		// The Moment object is handed over as the JSON body instead of as form fields.
		postJson("addMoment", moment, BaseModel.class, errorListener, listener);
	}

	public void updateUserInfo(UserInfo userInfo, Response.ErrorListener errorListener,
			Response.Listener<BaseModel> listener) {
		postJson("updateUserInfo", userInfo, BaseModel.class, errorListener, listener);
	}

	public void clearNotification(ArrayList<NotificationID.NewsIDClass> newsIDList,
			Response.ErrorListener errorListener, Response.Listener<BaseModel> listener) {
		// The list itself is handed to json as the body.
		postJson("clearNotification", newsIDList, BaseModel.class, errorListener, listener);
	}

	/** 参数放在地址的查询串里, 记录以 JSON 发送. */
	public void updateRecord(Hashtable<String, Object> parameters, RecordDetail recordDetail,
			Response.ErrorListener errorListener, Response.Listener<BaseModel> listener) {
		// The endpoint name starts the path and the fields follow as a query string. Example: a
		// table holding id=5 and name "a b" yields updateRecord?id=5&name=a%20b (or the two fields
		// in the other order), which request then joins to the base.
		StringBuilder query = new StringBuilder("updateRecord");
		// '?' opens the query before the first field and the loop switches to '&' for each later
		// field; an empty table leaves no '?' at all.
		char separator = '?';
		// Hashtable iteration order is not defined, so the order of the fields in the query can
		// vary between calls; values cannot be null in a Hashtable, and String.valueOf turns
		// numbers and other objects into their text.
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			// Uri.encode escapes characters such as '&', '=' and spaces in keys and values, so a
			// value like "a&b" becomes a%26b and cannot split into two fields.
			query.append(separator).append(android.net.Uri.encode(entry.getKey())).append('=')
					.append(android.net.Uri.encode(String.valueOf(entry.getValue())));
			separator = '&';
		}
		// The record goes as the JSON body while the fields travel in the URL.
		postJson(query.toString(), recordDetail, BaseModel.class, errorListener, listener);
	}
}
