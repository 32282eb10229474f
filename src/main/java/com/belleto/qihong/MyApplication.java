/*
 * Sets up process-wide services at startup and runs one countdown shown in a floating window over
 * other apps. onCreate stores the instance, initialises the image cache, Constant, settings,
 * location and API managers, picks the cache directory, and registers with WeChat and Weibo.
 * startTimer drives a KWTimer: its onRunning callbacks update TimeView on the main thread, and
 * onStop removes the view, tears down the timer, wakes the screen and opens AlarmActivity. Each
 * wake-lock acquire must be matched by a releaseWakeLock call.
 */
package com.belleto.qihong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belleto.qihong.activity.recipe.AlarmActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.TimeView;
import com.belleto.qihong.compoment.TimeView.FloatViewDialogListener;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.FileUtil;
import com.belleto.qihong.util.KWTimer;
import com.belleto.qihong.util.KWTimer.TimerListener;
import com.belleto.qihong.util.ProcessTimeUtil;
import com.kbeanie.imagechooser.api.FileUtils;
import com.calnenix.android.imagecachelib.ImageCacheManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

	/**
	 * onRunning posts through this handler so TimeView is touched only on the main thread.
	 */
	public static final Handler uiHandler = new Handler(Looper.getMainLooper());
	public static final ExecutorService bgExecutor = Executors.newCachedThreadPool();

	private static MyApplication application;
	public IWXAPI wxAPI;
	public boolean isSendCircle;

    public IWeiboShareAPI weiboShareAPI;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
        ImageCacheManager.init(this);
		// Must run before registerToWX, which reads Constant.DEBUG_MODE that init sets.
		Constant.init(this);
		SettingsManager.init(this);
		LocationManager.init(this);
		APIManager.getInstance(this);
		mkdirs();
        registerToWX();
        registerToWB();
	}

    private void registerToWB() {
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constant.WeiBo_APP_ID);
        weiboShareAPI.registerApp();
    }

    private void registerToWX() {
        // The third argument turns signature checking on only in non-debuggable builds.
        wxAPI = WXAPIFactory.createWXAPI(this, Constant.WeChat_APP_ID, !Constant.DEBUG_MODE);
        wxAPI.registerApp(Constant.WeChat_APP_ID);
    }

	/**
	 * The chosen directory is copied into FileUtils.DIRECTORY_CACHE so the image-chooser library
	 * writes to the same place; the internal cache directory is used when external storage is not
	 * mounted.
	 */
	private void mkdirs(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileUtil.CAHCHEDIR = Environment.getExternalStorageDirectory()
					+"/android/data/"+getApplicationContext().getPackageName()+File.separator+"files";
		} else {// SD卡不可用时使用应用缓存目录
			FileUtil.CAHCHEDIR = getApplicationContext().getCacheDir().getPath();
		}
		FileUtils.DIRECTORY_CACHE = FileUtil.CAHCHEDIR;

		File fileDir = new File(FileUtil.CAHCHEDIR);
		if (!fileDir.exists()){fileDir.mkdirs();}
	}

	private TimeView timeView;
	private WindowManager mWindowManager;
	private LayoutParams mWindowParams;

	/**
	 * TYPE_SYSTEM_ALERT draws above other apps. With top-left gravity, x and y are offsets of 15dp
	 * and 65dp from that corner. The flags send key input to the window below and pass touches
	 * outside the view through to it.
	 */
	public void initWindowManager() {
		mWindowParams = new LayoutParams();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		mWindowParams.format = PixelFormat.RGBA_8888;
		mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowParams.x = AndroidUtil.dip2px(this, 15);
		mWindowParams.y = AndroidUtil.dip2px(this, 65);
		mWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Params are rebuilt on every call, but the view is added only when none exists. A tap sends
	 * an implicit broadcast carrying the dialog text and button labels.
	 */
	public void addTimeView() {
		initWindowManager();
		if (timeView == null) {
			timeView = new TimeView(this);
			timeView.setFloatViewDialogListener(new FloatViewDialogListener() {

				@Override
				public void onclick() {
					String msg = getString(R.string.clock_dialog_content);
					String commit = getString(R.string.positive_button_yes);
					String cancel = getString(R.string.negative_button_no);
					Intent intent = new Intent("com.example.broadcast.Local_Broadcast");
					intent.putExtra("msg",msg);
					intent.putExtra("commit",commit);
					intent.putExtra("cancel",cancel);
					sendBroadcast(intent);
				}
			});

			timeView.setWindowParams(mWindowManager, mWindowParams);
			mWindowManager.addView(timeView, mWindowParams);
		}
	}

	/**
	 * The guard makes a repeated removal do nothing, and clearing timeView lets addTimeView add a
	 * fresh view.
	 */
	public void removeTimeView() {
		if (timeView != null && mWindowManager != null) {
			mWindowManager.removeView(timeView);
			timeView = null;
		}
	}

	private KWTimer kwTimer;
	private int time;
	private PowerManager.WakeLock wakeLock; // 闹钟界面关闭时释放

	/** @param timeP in  seconds */
	public void startTimer(int timeP) {
		// If a timer already exists, its listener and duration are kept and start() is called on
		// it again; the new timeP only changes the stored time.
		time = timeP;
		if (kwTimer == null) {
			kwTimer = new KWTimer(time);
			kwTimer.setTimerListener(new TimerListener() {

				@Override
				public void onStop() {
					// Destroying the timer clears kwTimer, so the next startTimer builds a new
					// one.
					time = 0;
					removeTimeView();
					stopTimer();
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					// The lock is created once and reused. ACQUIRE_CAUSES_WAKEUP turns the screen
					// on, and because acquires are counted, each alarm needs one releaseWakeLock.
					if (wakeLock == null) {
						wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"Gank");
					}
					//点亮屏幕, 每个闹钟界面销毁时释放一次
					wakeLock.acquire();
					Intent dialogIntent = new Intent(MyApplication.this,
							AlarmActivity.class);
					// Required when starting an activity from an Application context instead of an
					// Activity.
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				}

				@Override
				public void onRunning(final int second) {
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							if (timeView != null) {
								timeView.setVisibility(View.VISIBLE);
								// The assignment stores the remaining seconds so that getTime
								// returns the latest value.
								String curTime = new ProcessTimeUtil().processTime(MyApplication.this.time = second);
								timeView.setTime(curTime);
							}
						}
					});
				}
			});
		}
		kwTimer.start();
	}

	/**
	 * The isHeld check avoids the exception thrown when an unheld lock is released.
	 */
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void stopTimer() {
		if (kwTimer != null) {
			kwTimer.destroy();
			kwTimer = null;
		}
	}

	/**
	 * Unlike onStop, this neither acquires the wake lock nor opens AlarmActivity.
	 */
	public void quit() {
		removeTimeView();
		stopTimer();
		time = 0;
	}

	/**
	 * Keyed by class name, so instances of the same Activity class share one entry and the latest
	 * call wins.
	 */
	private HashMap<String, Boolean> mapActivity = new HashMap<String, Boolean>();

	public int getTime() {
		return time;
	}

	public void addActivityStatus(Activity activity, boolean isAlive) {
		if (mapActivity.containsKey(activity.getClass().getName())) {
			mapActivity.remove(activity.getClass().getName());
		}
		mapActivity.put(activity.getClass().getName(), isAlive);
	}

	/**
	 * Returns true as soon as any recorded class is flagged alive; an empty map gives false.
	 */
	public boolean isAllActivityAlive() {
		boolean res = false;

		Iterator<Entry<String, Boolean>> it = mapActivity.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Boolean> entry = it.next();
			boolean value = entry.getValue();
			if (value == true) {
				res = true;
				break;
			}
		}

		return res;
	}
	
}
