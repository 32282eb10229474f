/*
 * Runs the app through two launches under Robolectric against a StandInServer: first as a fresh
 * install, then with FirstLaunch set to false. follow walks the chain of activities that each
 * screen starts. For each one, settle lets timers and server answers run, and show prints the
 * screen's texts and saves a 480x800 PNG. The shot counter numbers the images across both
 * launches, so no file overwrites another.
 */
package com.belleto.qihong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belleto.qihong.activity.splash.SplashActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Hosts the app here: starts the API stand-in server, launches SplashActivity under Robolectric,
 * follows each activity it starts, prints the activity and the texts on its screen and writes a
 * PNG of it under target/screens/. Run with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private int shot;

	@Test
	public void launch() throws Exception {
		StandInServer server = StandInServer.start(0);
		// The base URL must be set before SplashActivity is built, so that its requests reach this
		// server.
		APIManager.setBaseUrl(server.baseUrl());
		System.out.println("== first launch");
		follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
		SettingsManager.getInstance().setFirstLaunch(false);
		System.out.println("== next launch (FirstLaunch false)");
		follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
		server.stop();
	}

	private void follow(Activity activity) throws Exception {
		while (activity != null) {
			settle();
			show(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The walk ends when no activity was started or the intent names no component, because
			// only an explicit class can be built here.
			if (next == null || next.getComponent() == null) {
				return;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The intent is passed on so that the new activity receives its extras.
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	/** Lets timers run and answers from the server arrive. */
	private static void settle() throws InterruptedException {
		// Twenty rounds give 2 s of looper time and about 1 s of real time, so answers from other
		// threads can post back.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("-- " + activity.getClass().getName());
		System.out.println("   " + AppTestBase.texts(root));
		// The root is measured and laid out first; unlaid views would draw at zero size.
		AppTestBase.layOut(activity);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screen shown becomes target/screens/3-SplashActivity.png.
		File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   " + file);
	}
}
