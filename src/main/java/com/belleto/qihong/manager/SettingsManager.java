/*
 * Stores app settings in three places: flags and location strings in the "Settings.sp" preferences
 * file, the logged-in User in a serialized cache file, and the tag list as JSON through FileUtil.
 * init must be called with the application before any preference or tag method. Those methods read
 * the static sharedPreferences and mApplication fields, and destroy resets both to null. Many
 * accessors are static and never use the instance, so getInstance is needed only for the instance
 * methods such as the first-launch, third-party-login, version and tag methods. The unread count
 * is kept per user, with its key prefixed by the user name that LoginManager stores.
 */
package com.belleto.qihong.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.belleto.qihong.MyApplication;
import com.belleto.qihong.api.RequestAction;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class SettingsManager {

	private static final String KEY_UNREAD_COUNT = "unreadCount";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";

	private static MyApplication mApplication;
	private static SharedPreferences sharedPreferences;
	private static SettingsManager instance;

	private SettingsManager(MyApplication application) {
		mApplication = application;
		sharedPreferences = mApplication.getSharedPreferences(
				"Settings.sp", Context.MODE_PRIVATE);
	}

	public static void init(MyApplication application) {
		if (instance == null || mApplication == null) {
			destroy();
			instance = new SettingsManager(application);
		}
	}

	public static void destroy() {
		if (instance != null) {
			mApplication = null;
			sharedPreferences = null;
			instance = null;
		}
	}

	public static SettingsManager getInstance() {
		return instance;
	}

	// 缓存序列化...
	public static void saveUser(User user) {
		// User.cache holds the logged-in user. LoginManager.isLogin treats a null read of it as
		// logged out, and deleteLogin removes the file.
		FileUtil.writeSerializableForDefaultPath("User.cache", user);
	}

	public static User getUser() {
		User user = (User) FileUtil.readSerializableFromDefaultPath("User.cache");
		return user;
	}

	public static void deleteLogin() {
		FileUtil.deleteSerializableFileForDefaultPath("User.cache");
	}

	// 定位
	public static void setLatitude(String latitude) {
		sharedPreferences.edit().putString(KEY_LATITUDE, latitude).commit();
	}

	public static String getLatitude() {
		return sharedPreferences.getString(KEY_LATITUDE, "");
	}

	public static void setLongitude(String longitude) {
		sharedPreferences.edit().putString(KEY_LONGITUDE, longitude).commit();
	}

	public static String getLongitude() {
		return sharedPreferences.getString(KEY_LONGITUDE, "");
	}

	public boolean isFirstLaunch() {
		// Defaults to true until setFirstLaunch stores a value, so a fresh install reads as a
		// first launch.
		return sharedPreferences.getBoolean("FirstLaunch", true);
	}

	public void setFirstLaunch(boolean isfirst) {
		sharedPreferences.edit()
				.putBoolean("FirstLaunch", isfirst).commit();
	}

	public void setThirdLogin(boolean isThird) {
		sharedPreferences.edit().putBoolean("ThirdLogin", isThird)
				.commit();
	}

	public boolean isThirdLogin() {
		return sharedPreferences.getBoolean("ThirdLogin", false);
	}

	public void setVersionName(String versionName) {
		sharedPreferences.edit()
				.putString("VersionName", versionName).commit();
	}

	public String getVersionName() {
		return sharedPreferences.getString("VersionName", "");
	}

	public static void setUnreadCount(String count) {
		// The key is the saved user name plus "unreadCount": user "u1" gives "u1unreadCount", and
		// with no saved name the key is just "unreadCount".
		sharedPreferences
				.edit()
				.putString(
						LoginManager.getInstance(mApplication).getUserName()
								+ KEY_UNREAD_COUNT, count).commit();
	}

	public static String getUnreadCount() {
		return sharedPreferences.getString(LoginManager.getInstance(
				mApplication).getUserName()
				+ KEY_UNREAD_COUNT, "");
	}

	// 读取所有的标签
	public List<Tag> getTagList() {
		List<Tag> list = new ArrayList<Tag>();
		// The anonymous TypeToken subclass keeps the List<Tag> element type that erasure would
		// drop, so Gson builds Tag objects and not generic maps.
		Type type = new TypeToken<List<Tag>>() {
		}.getType();
		String fileJson = FileUtil.getTagJson(mApplication);
		// Gson returns null for null or empty JSON, so callers can get null here instead of an
		// empty list.
		list = RequestAction.GSON.fromJson(fileJson, type);
		return list;
	}

	// 保存所有的标签
	public void saveTagList(List<Tag> list) {
		String convertext = RequestAction.GSON.toJson(list);
		FileUtil.saveTagList(mApplication, convertext);
	}
}
