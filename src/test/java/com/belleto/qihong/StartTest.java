/*
 * Drives a first launch end to end under Robolectric. After three seconds of main-looper time, the
 * splash must start GuidePageActivity and finish. On the guide's third page the commit view is
 * visible, and clicking it starts MainActivity and clears the SettingsManager first-launch flag. A
 * second splash then goes straight to MainActivity, so the flag cleared by the click carries over
 * between the two launches.
 */
package com.belleto.qihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.splash.GuidePageActivity;
import com.belleto.qihong.activity.splash.SplashActivity;
import com.belleto.qihong.manager.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensMainAndClearsTheFlag() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) find(guide.getWindow().getDecorView(), v -> v instanceof ViewPager);
		// Index 2 is set without smooth scrolling, and the following idle lets the pager lay out
		// that page before its commit view is looked up.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View commit = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.view_guide_vCommit);
		assertEquals(View.VISIBLE, commit.getVisibility());
		commit.performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SettingsManager.getInstance().isFirstLaunch());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
