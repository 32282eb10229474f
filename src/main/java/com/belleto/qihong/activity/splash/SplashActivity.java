package com.belleto.qihong.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.manager.SettingsManager;

/**
 * 启动页: shows the splash picture for a moment, then opens the guide on a first launch and the
 * main screen otherwise.
 */
public class SplashActivity extends BaseActivity {

	/** 启动页停留时间 */
	private static final long SPLASH_DELAY = 1500;

	private Handler mHandler;

	private Runnable mStartRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			// The guide clears the flag when its last page is confirmed.
			if (SettingsManager.getInstance().isFirstLaunch()) {
				intent = new Intent(SplashActivity.this, GuidePageActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, MainActivity.class);
			}
			startActivity(intent);
			// finish() takes the splash off the back stack.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		setUp();
	}

	private void setUp() {
		isHeaderTitleBarVisible(false);

		mHandler = new Handler();
		mHandler.postDelayed(mStartRunnable, SPLASH_DELAY);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early (Back) opens nothing afterwards.
		mHandler.removeCallbacks(mStartRunnable);
		super.onDestroy();
	}
}
