/*
 * Holds app-wide constants: preference keys, intent extra keys, broadcast actions, request codes
 * and social-login settings, plus a few mutable statics filled in at startup.
 * MyApplication.onCreate calls init, which reads the debuggable flag and picks a storage root, and
 * then initFilesDir creates that root and stores its absolute path in PATH_SD_DIR. Until init
 * runs, DEBUG_MODE keeps its default of true and PATH_SD_DIR is null.
 */
package com.belleto.qihong;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;

public class Constant {
	/**
	 * The default holds only until init overwrites it from the manifest's debuggable flag;
	 * MyApplication.registerToWX reads it after init has run.
	 */
	public static boolean DEBUG_MODE = true;
	
	static {
		if (DEBUG_MODE) {
		}
	}
	
	/** 是否忽略用户被踢 */
	public static boolean IGNORE_KICK_USER = false;
	
	/**
	 * Null until initFilesDir runs; after that it holds the absolute path of the directory chosen
	 * in init.
	 */
	public static String PATH_SD_DIR;
	public static String PATH_IMAGE_TEMP_FOLDER = "/files/QiHong/temp";
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	public static final String QQ_SCOPE = "get_simple_userinfo";
	
	public static final String WeiBo_APP_ID = "YOUR_WEIBO_APP_ID";
	public static final String WEIBO_DEMO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	public static final String REDIRECT_URL = "http://www.baidu.com";
	/**
	 * Comma-separated Weibo permission list, joined into one string at compile time.
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "invitation_write";
	
	public static final String OAUTH2_ACCESS_TOKEN_URL =
			"https://open.weibo.cn/oauth2/access_token";
	
	/**
	 * Unlike the QQ and Weibo values these are not final and can be reassigned at runtime;
	 * registerToWX reads WeChat_APP_ID once, during onCreate.
	 */
	public static String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";
	public static String WeChat_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	
	// SharedPreference key
	public static final String SP_KEY_FIRST_LAUNCH  = "FirstLaunch";
	public static final String SP_KEY_VERSION_NAME  = "VersionName";
	public static final String SP_KEY_VERSON_CODE   = "VersionCode";
	public static final String SP_KEY_THIRD_LOGIN   = "ThirdLogin";
	public static final String SP_KEY_WXCODE   		= "WXCode";

	public static final String KEY_LocationLatitude  = "locationLatitude";
	public static final String KEY_LocationLongitude = "locationLongitude";
	public static final String KEY_LocationCity      = "locationCity";
	
	// Intent Extra
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	
	public static final String EXTRA_KEY_STRING = "EXTRA_KEY_STRING";
	public static final String EXTRA_KEY_ID     = "EXTRA_KEY_ID";
	public static final String EXTRA_KEY_BOOLEAN = "EXTRA_KEY_BOOLEAN";
	
	public static final String EXTRA_KEY_BUSINESSUSER_ID = "EXTRA_KEY_BUSINESSUSER_ID";
	public static final String EXTRA_KEY_BUSINESSUER_NAME = "EXTRA_KEY_BUSINESSUER_NAME";
	public static final String EXTRA_KEY_LESSON_ID = "EXTRA_KEY_LESSON_ID";
	public static final String EXTRA_KEY_POSITION ="EXTRA_KEY_POSITION";
	public static final String EXTRA_KEY_RATING = "EXTRA_KEY_RATING";
	
	public static final String EXTRA_RECIPE = "EXTRA_RECIPE";
	public static final String EXTRA_MOMENT_ID = "EXTRA_MOMENT_ID";
	public static final String EXTRA_ALBUM_ID = "EXTRA_ALBUM_ID";

	public static final String EXTRA_PUBLISH_BAKING_RECORD = "EXTRA_PUBLISH_BAKING_RECORD";
	/**
	 * These record type codes are values, not extra names: "0" recipe, "1" center, "2" other, "3"
	 * info.
	 */
	public static final String EXTRA_KEY_RECORD_OTHER_TYPE = "2";
	public static final String EXTRA_KEY_RECORD_RECIPE_TYPE = "0";
	
	public static final String EXTRA_CIRCLE_LIKED_USER = "EXTRA_CIRCLE_LIKED_USER";

	public static final String EXTRA_BAKING_RECORD_LIST = "EXTRA_BAKING_RECORD_LIST";
	public static final String EXTRA_KEY_RECORD_CENTER_TYPE = "1";
	public static final String EXTRA_KEY_RECORD_INFO_TYPE = "3";
	
	public static final String EXTRA_KEY_BAKING = "EXTRA_KEY_BAKING";
	public static final String EXTRA_KEY_SHARE = "EXTRA_KEY_SHARE";
	public static final String EXTRA_KEY_USERINFO = "EXTRA_KEY_USERINFO";
	public static final String EXTRA_KEY_RECORD_ID = "EXTRA_KEY_RECORD_ID";
	public static final String EXTRA_KEY_RECORE_STATE = "EXTRA_KEY_RECORE_STATE";
	public static final String EXTRA_SEARCH_AT = "EXTRA_SEARCH_#";
	public static final String EXTRA_SEARCH = "EXTRA_SEARCH";
	public static final String EXTRA_USERCENTER = "EXTRA_USERCENTER";
	public static final String EXTRA_RELATED_RECIPE = "EXTRA_RELATED_RECIPE";
	public static final String EXTRA_RECOMMEND = "EXTRA_RECOMMEND";
	public static final String EXTRA_KEY_RECIPE_ID = "EXTRA_KEY_RECIPE_ID";
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	public static String TAB_POSITION_KEY_MINE = "TabPostionMine";
	public static String TAB_POSITION_KEY_RECOMMEND = "TabPostionRecommend";
	
	/**
	 * Masking the flags with FLAG_DEBUGGABLE leaves a nonzero value only in debuggable builds, so
	 * DEBUG_MODE becomes true there and false otherwise. With storage mounted and package
	 * com.belleto.qihong, the root is <external>/Android/data/com.belleto.qihong; otherwise it is
	 * the app's internal files directory.
	 */
	public static void init(Application application) {
		int applicationFlag = application.getApplicationInfo().flags;
		DEBUG_MODE = (applicationFlag &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		final String sdDir;
		// Only the exact MEDIA_MOUNTED state selects external storage; a read-only mount reports a
		// different state and falls back to the internal directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + application.getPackageName();
		} else {
			sdDir = application.getFilesDir().getPath();
		}
		File file = new File(sdDir);
		Constant.initFilesDir(file);
	}
	
	/**
	 * mkdirs also creates missing parent directories; its result is ignored, so PATH_SD_DIR is set
	 * even when creation fails.
	 */
	public static void initFilesDir(final File filesDir) {
		if (!filesDir.exists()) {
			filesDir.mkdirs();
		}
		PATH_SD_DIR = filesDir.getAbsolutePath();
	}
	
	/** 广播 action：显示登录界面 */
	public static final String RECEIVER_SHOW_LOGIN = "com.ccobrand.android.RECEIVER_SHOW_LOGIN";
	/** 广播 action：未登录 */
	public static final String RECEIVER_NO_LOGIN = "com.ccobrand.android.RECEIVER_NO_LOGIN";
	
	public static final int CHOOSE_IMAGE_CROP_IMAGE_REQUEST_CODE = 2000;
	
	public static final int RETURN_FALSE = 0;
	public static final int RETURN_INSERT = 1;
	public static final int RETURN_UPDATE = 2;
}
