package com.belleto.qihong;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Util;
import com.calnenix.android.imagecachelib.ImageCacheManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * Starts the API stand-in server for a test class and points the app at it; helpers to wait for
 * answers that Volley posts to the main looper, to log in, to pull lists and to look into screens.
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

	/** The device's last known position, which the location stand-in hands to the app. */
	protected static void deviceAt(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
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

	/**
	 * Logs in as the app does after a login answer: userLogin through APIManager (which keeps the session),
	 * then the account name and the user are stored.
	 */
	protected static User login(String account) throws Exception {
		User user = userLogin(account, "123456");
		LoginManager.getInstance(RuntimeEnvironment.getApplication()).setUserName(account);
		SettingsManager.saveUser(user);
		return user;
	}

	/** The answer to userLogin, asked as the login screen asks it; nothing is stored. */
	protected static User userLogin(String account, String password) throws Exception {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("UserLoginID", account);
		parameters.put("password", Util.Encrypt(password, "SHA-256"));
		parameters.put("Type", "0");
		final User[] answer = new User[1];
		APIManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(parameters, error -> { }, response -> answer[0] = response);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/**
	 * Drags the list as a finger does, far enough to refresh, and lets go: down at its start (up == false),
	 * or up at its end (up == true), to which it is scrolled first.
	 */
	protected static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		if (up) {
			// the last data row: the end indicator after it can't be selected
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() / 2f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		int[] moves = {0, 40, 400, 400};
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x, y + (up ? -moves[i] : moves[i]), 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The data rows of a list: its adapter's count without headers and footers, 0 while it has no adapter. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static int rows(PullToRefreshListView ptr) {
		return rows(ptr.getRefreshableView());
	}

	/** The first view of the tree, parents before children, that passes the test. */
	protected static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lays the screen out at 480x800, as a phone shows it. */
	protected static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Lays the screen out and checks that the view starts below the title bar, which lies over the content. */
	protected static void assertBelowTitleBar(Activity activity, View view) {
		layOut(activity);
		int[] bar = new int[2];
		int[] at = new int[2];
		View header = activity.findViewById(R.id.view_header_layoutMain);
		header.getLocationInWindow(bar);
		view.getLocationInWindow(at);
		assertTrue("under the title bar", at[1] >= bar[1] + header.getHeight());
	}

	/** The first text view of the tree that shows exactly the text. */
	protected static TextView findText(View view, String text) {
		return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** Opens the screen's share window with its share button and picks WeChat friends. */
	protected static void shareToWeChatFriends(Activity activity, int shareButton) {
		activity.findViewById(shareButton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvWeiXinFriends).performClick();
	}

	/** Shares the screen to WeChat once its share template came, and gives the thumbnail as the image cache then holds it. */
	protected static Bitmap sharedThumbnail(Activity activity, int shareButton) throws Exception {
		waitFor(() -> field(activity.getClass(), activity, "templateContent") != null);
		String url = ((TemplateContent) field(activity.getClass(), activity, "templateContent")).thumbPicURL;
		shareToWeChatFriends(activity, shareButton);
		ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
		waitFor(() -> loader.isCached(url, 0, 0));
		// the loader hands out what it loaded a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Bitmap[] cached = new Bitmap[1];
		loader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				cached[0] = response.getBitmap();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		return cached[0];
	}

	/** The value of a field that the class declares. */
	protected static Object field(Class<?> type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}
}
