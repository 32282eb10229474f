package com.belleto.qihong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.util.ToastUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the API stand-in server for a test class and points the app at it; helpers to wait for
 * answers that Volley posts to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		APIManager.setBaseUrl(server.baseUrl());
		// The singletons keep the previous test's application; each test starts from its own.
		Field login = LoginManager.class.getDeclaredField("instance");
		login.setAccessible(true);
		login.set(null, null);
		Field api = APIManager.class.getDeclaredField("instance");
		api.setAccessible(true);
		api.set(null, null);
		// ToastUtil keeps one Toast, made in an earlier test's application, whose show() no later test sees.
		Field toast = ToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
		SettingsManager.destroy();
		SettingsManager.init((MyApplication) RuntimeEnvironment.getApplication());
		LocationManager.destroy();
		LocationManager.init(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The texts shown on a screen, joined by '|'. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
