/*
 * Plays the alarm sound on a loop as soon as the screen is created, and shows a dialog that only
 * its close button can dismiss. Closing the dialog stops the sound, asks the application to remove
 * its timer view and finishes the screen. When the screen is destroyed, it asks the application to
 * release its wake lock.
 */
package com.belleto.qihong.activity.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;

public class AlarmActivity extends Activity {
	public MediaPlayer player = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.alarm);
			player.setLooping(true);// 循环播放
			player.start();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("时间到啦!");
		builder.setMessage("设置的时间已经到了");
		builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (player != null) {
					player.stop();
				}
				dialog.cancel();
				((MyApplication) getApplication()).removeTimeView();
				finish();
			}
		});
		// Without this, the back key could dismiss the dialog without running the close handler,
		// and the sound would keep looping.
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 屏幕不再为闹钟常亮
		((MyApplication) getApplication()).releaseWakeLock();
	}
}
