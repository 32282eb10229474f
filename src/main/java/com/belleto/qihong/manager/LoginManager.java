/*
 * Keeps the login session token and the user name in the private "Session" preferences file, and
 * also holds the token in memory. getInstance stores the application context rather than the
 * caller's context. isLogin does not look at the token. It checks the cached User object kept by
 * SettingsManager.
 */
package com.belleto.qihong.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belleto.qihong.pojo.User;

public class LoginManager {// 登录管理类
	private static final String KEY_SESSION = "Session";
	private static final String KEY_USER_NAME = "UserName";
	private static final String KEY_USER_PW = "Password";

	private static LoginManager instance;

	private static SharedPreferences preferences;

	private String value;

	private LoginManager(Context context) {
		preferences = context.getSharedPreferences(KEY_SESSION,
				Context.MODE_PRIVATE);
	}

	public static LoginManager getInstance(Context context) {
		synchronized (LoginManager.class) {
			if (instance == null) {
				instance = new LoginManager(context.getApplicationContext());
			}
		}

		return instance;
	}

	public String getLoginSession() {
		// The in-memory copy is used while it is non-empty. After deleteLoginSession nulls it, the
		// next call reads preferences again and gets "".
		if (TextUtils.isEmpty(value)) {
			value = preferences.getString(KEY_SESSION, "");
		}
		return value;
	}

	public void deleteLoginSession() {
		value = null;
		preferences.edit().remove(KEY_SESSION).commit();
		preferences.edit().remove(KEY_USER_NAME).commit();
		preferences.edit().remove(KEY_USER_PW).commit();
	}

	public void saveLoginSession(String session) {
		// Null or empty tokens are ignored, so this method cannot clear a session;
		// deleteLoginSession does that.
		if (TextUtils.isEmpty(session)) {
			return;
		}

		value = session;
		if (!TextUtils.isEmpty(session)) {
			preferences.edit().putString(KEY_SESSION, session).commit();
		}
	}

	public boolean isLogin() {
		// Clearing the session here does not change this result; only removing the User cache
		// through SettingsManager.deleteLogin does.
		User user = SettingsManager.getUser();
		if (user == null) {
			return false;
		} else {
			return true;
		}
	}

	// 保存用户名
	public void setUserName(String userName) {
		preferences.edit().putString(KEY_USER_NAME, userName).commit();
	}

	// 获取用户名
	public String getUserName() {
		return preferences.getString(KEY_USER_NAME, "");
	}

	// 不保存密码(它的摘要也能登录), 只清除以前存下的
	public void setUserPW(String userPW) {
		preferences.edit().remove(KEY_USER_PW).commit();
	}

	// 获取用户密码: 密码不再保存, 总是空
	public String getUserPW() {
		return preferences.getString(KEY_USER_PW, "");
	}
}
