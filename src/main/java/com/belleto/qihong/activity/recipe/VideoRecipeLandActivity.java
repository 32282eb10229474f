/*
 * Plays a video full screen in landscape, starting from a position passed in by the caller. setUp
 * reads the position and path from the launching intent. setData hands the path to the VideoView,
 * and the prepared listener seeks to the saved position before starting playback. When the device
 * turns back to portrait, the current playback position goes to the portrait detail screen and
 * this activity closes.
 */
package com.belleto.qihong.activity.recipe;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.util.Log;

public class VideoRecipeLandActivity extends BaseActivity{

	private VideoView video;
	private int currentPosition;
	private String videoUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		findViews();
		// setUp must run before setData, because setData uses the videoUrl that setUp reads from
		// the intent.
		setUp();
		setData();
		registerListener();
	}

	private void findViews() {
		hideHeaderView();
		video = (VideoView)findViewById(R.id.video);
	}
	
	private void setUp() {
		// If the extra is absent the default of 0 is used, so playback starts from the beginning.
		currentPosition = this.getIntent().getIntExtra("EXTRA_KEY_POSITION", 0);
		videoUrl = this.getIntent().getStringExtra("EXTRA_KEY_STRING");
		if (TextUtils.isEmpty(videoUrl)) {
			
		}
	}

	private void setData() {
		video.setVideoPath(videoUrl);
		video.setMediaController(new MediaController(this));
	}
	
	private void registerListener() {
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The video may be prepared again after the activity comes back to the foreground,
				// so the isPlaying check keeps a running video from being reset.
				if (!video.isPlaying()) {
				      // If the saved position equals the duration (for example 90000 of 90000 ms,
				      // a video that had finished), playback restarts at 0 instead of seeking to
				      // the very end.
				      if (currentPosition == video.getDuration()) {
				    	  video.seekTo(0);
				      } else {
				    	  video.seekTo(currentPosition);
				      }
				      video.start();
				    }
			}
			
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	 super.onConfigurationChanged(newConfig);
	 if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
	 {	// back to the portrait detail screen, keeping the playback position
		Intent intent = new Intent(this,VideoRecipeDetailActivity.class);
		// Sends the position in milliseconds under the same key this activity reads, so the detail
		// screen can resume from the same point.
		intent.putExtra("EXTRA_KEY_POSITION", video.getCurrentPosition());
		intent.putExtra("EXTRA_KEY_STRING", "VideoLand");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		video.pause();
		startActivity(intent);
		// Finishing ensures that only one screen owns the video after rotation.
		this.finish();
	 }
	}
	
	@Override
	protected void onPause() {
		// stopPlayback releases the player, so on return the video is prepared again and
		// onPrepared seeks to currentPosition once more.
		video.stopPlayback();
		Log.i("---onpause--", "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("---onStop--", "onStop");
	}
	
	@Override
	protected void onDestroy() {
		Log.i("---ondestory--", "onDestroy");
		super.onDestroy();
	}
}
