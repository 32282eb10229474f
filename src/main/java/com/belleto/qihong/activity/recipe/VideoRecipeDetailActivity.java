/*
 * Shows a video recipe with its step list and keeps the two in step. onCreate sets up views and
 * listeners, then sends two Volley requests in parallel: one for the recipe detail and one for the
 * share template. The recipe response fills the header, step adapter, footer and favorite icon,
 * and builds map from step number to start second. When the video is prepared, initPlayer starts
 * playback and posts runnable, which each second selects the row whose step time matches the
 * playback second; tapping a row seeks the video to that step's time. Sharing waits on
 * templateContent, and the clock button drives TimeActivity and the application timer.
 */
package com.belleto.qihong.activity.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.TimeActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.VideoRecipeDetailAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.RecipeDetailFooter;
import com.belleto.qihong.compoment.SwitchShareWindow;
import com.belleto.qihong.compoment.VideoDetailHeaderView;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.MIUIUtil;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.WeChatUtil;
import com.belleto.qihong.util.WeiBoUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 视频菜谱详情页
 *
 */
public class VideoRecipeDetailActivity extends BaseActivity {

	private VideoView video;
	private ListView lvStep;
	private VideoRecipeDetailAdapter adapter;
	private VideoDetailHeaderView headerView;
	private String recipeId;
	private String recipeName;
	private TemplateContent templateContent;
	private RecipeDetailFooter footerView;
	private RecipeDetail.TitleArea titleArea;
	/**
	 * Playback position in milliseconds, sampled each second by runnable and overwritten by
	 * onNewIntent; initPlayer resumes from it.
	 */
	private int currentPosition;
	private String videoUrl;
	private SharedPreferences preferences;
	private SwitchShareWindow popupWindow;
	/**
	 * Loaded from preferences in setUp and only written false by the clock listener, so the MIUI
	 * dialog can appear at most once while the preferences are kept.
	 */
	private boolean isFirst = true;
	private AlertDialog alertDialog;
	/**
	 * Holds "0" or "1" as sent by the server in titleArea.favorite; it stays null until the recipe
	 * response arrives.
	 */
	private String favoriteStatus;
	private RelativeLayout llVideo;
	private RelativeLayout rlAllLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		findViews();
		setUp();
		registerListener();
		// The two requests are not ordered against each other, so share taps can come before the
		// template arrives; shareListeners checks for that.
		requestGetVideoRecipe();
		requestGetShareTemplate();
	}

	private void findViews() {
		video = (VideoView) findViewById(R.id.video);
		lvStep = (ListView) findViewById(R.id.lvStep);
		llVideo = (RelativeLayout)findViewById(R.id.llVideo);
		rlAllLayout = (RelativeLayout)findViewById(R.id.rlAllLayout);
	}

	private void setUp() {
		headerView = new VideoDetailHeaderView(this);
		lvStep.addHeaderView(headerView);
		footerView = new RecipeDetailFooter(this);
		lvStep.addFooterView(footerView);
		// Sent as the RecipeID parameter in the detail, template and favorite requests.
		recipeId = getIntent().getStringExtra("RecipeID");
		video.setMediaController(new MediaController(this));
		preferences = getSharedPreferences("recipeDetailActivity", MODE_PRIVATE);
		isFirst = preferences.getBoolean("isFirst", true);// 判断是否为第一次启动！
	}

	private boolean clickClockFirst = true;
	private void registerListener() {
		setRightImageRight(R.drawable.wshare, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
		setRightImageCenter(R.drawable.ic_clock_xh,listener);
		setRightImageLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the opposite of the current status; favoriteStatus itself changes only in
				// requestUpdateFavorite's success callback.
				if (favoriteStatus.equals("0")) {
					requestUpdateFavorite("1");
				} else if (favoriteStatus.equals("1")) {
					requestUpdateFavorite("0");
				}
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not go on to call the completion listener.
				return true;
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the once-a-second list sync; onPause does the same.
				video.removeCallbacks(runnable);
			}
		});
		lvStep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// ListView counts the header view as position 0, so with step numbers starting at
				// 1 a tap on the first step row (position 1) finds key 1; if its time is 30 the
				// video seeks to 30000 ms. Header and footer taps find no key and do nothing.
				for (Integer key : map.keySet()) {
					if (position == key) {
						video.seekTo(map.get(key) * 1000);
					}
				}
			}
		});
	}

	/**第一次使用计时器的时候小弹窗**/
	private void showDialog(){
		// Any dialog still held is dismissed first so only one is ever on screen from this method.
		if(alertDialog!=null){
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this).setTitle(R.string.register_dialog_title)
				.setMessage(R.string.dialog_open_floating_window)
				.setPositiveButton(getResources().getString(R.string.positive_button_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(VideoRecipeDetailActivity.this,TimeActivity.class);
						// onActivityResult reads the chosen time from this launch; it checks only
						// the result code, not the request code 100.
						startActivityForResult(intent, 100);
						overridePendingTransition(R.anim.slide_in, 0);
					}
				}).create();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f; // 透明度
		window.setAttributes(lp);
		alertDialog.show();
	}

	private void doShare(){
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupWindow = new SwitchShareWindow(this, shareListeners);
		// 显示窗口
		popupWindow.showAtLocation((View) findViewById(R.id.rlAllLayout),Gravity.BOTTOM, 0, 0);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lvStep.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRightImageCenter(true);
				}
			}, 300);
			int time = ((MyApplication) getApplicationContext()).getTime();
			// A positive time from MyApplication sends a broadcast carrying the dialog texts
			// instead of opening TimeActivity again.
			if (time>0){
				String msg = getString(R.string.diaolog_time_content);
				String commit = getString(R.string.negative_button_cancel);
				String cancel = getString(R.string.dialog_time_no_cancel);
				Intent intent = new Intent("com.example.broadcast.Local_Broadcast");
				intent.putExtra("msg", msg);
				intent.putExtra("commit", commit);
				intent.putExtra("cancel", cancel);
				sendBroadcast(intent);
			}else{
				// Re-read on every tap so the value written below is seen on the next tap and in
				// later sessions.
				clickClockFirst = preferences.getBoolean("clickClockFirst", true);
				// The dialog appears only when all three hold; both flags are then stored false
				// with a synchronous commit, so every later tap takes the else branch and opens
				// TimeActivity directly.
				if (MIUIUtil.isMIUI() && isFirst && clickClockFirst) { //如果是第一次使用计时器
					showDialog();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isFirst", false);
					editor.putBoolean("clickClockFirst", false);
					editor.commit();
				}else{
					Intent intent = new Intent(VideoRecipeDetailActivity.this,TimeActivity.class);
					startActivityForResult(intent, 100);
					overridePendingTransition(R.anim.slide_in, 0);
				}
			}
		}
	};

	private View.OnClickListener shareListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed first so it goes away even when the share cannot run yet.
			popupWindow.dismiss();
			// templateContent is set only by a non-null requestGetShareTemplate response; until
			// then every share choice ends here.
			if (templateContent == null) {
				ToastUtil.show(VideoRecipeDetailActivity.this, "请默默等待数据加载完毕o(∩_∩)o ");
				return;
			}
			switch (v.getId()) {
			case R.id.rlCancel:
				break;
			case R.id.tvSinaBlog:
				shareToWeiBo();
				break;
			// Every other id, including the three WeChat targets, goes to weChatShare, which picks
			// the target by id and ignores unknown ids.
			default:
				shareToWeChat(v.getId());
				break;
			}
		}
	};

	// 用于标记时间段
	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	/**
	 * Fires once a second while playing: it samples the position and scrolls the list to the step
	 * whose start second matches.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			currentPosition = video.getCurrentPosition();
			for (Integer key : map.keySet()) {
				// Integer division drops the milliseconds, so 30999 ms and 30000 ms both count as
				// second 30 and match a step with time 30.
				if (currentPosition / 1000 == map.get(key)) {
					lvStep.setSelection(key);
				}
			}
			// Reschedules itself; the loop ends only through removeCallbacks in onPause or on
			// completion.
			video.postDelayed(runnable, 1000);
		}
	};

	private void shareToWeiBo() {
		initWeiBo();
		final MyApplication application = (MyApplication) weakThis.get().getApplication();

		// Without the second thumbnail the post goes out as text plus page URL with no image.
		if (TextUtils.isEmpty(templateContent.thumbPicURL2)) {
			WeiBoUtil.shareToWB(templateContent.content + templateContent.pageUrl,
					null, null, VideoRecipeDetailActivity.this, application);
		} else {
			APIManager.getInstance(this)
					.getImageLoader()
					.get(templateContent.thumbPicURL2,new ImageLoader.ImageListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									WeiBoUtil.shareToWB(templateContent.content
											+ templateContent.pageUrl, null, null,
											VideoRecipeDetailActivity.this,
											application);
								}

								@Override
								public void onResponse(ImageLoader.ImageContainer response,
										boolean isImmediate) {
									// Volley's ImageLoader can call onResponse first with a null
									// bitmap while the image is still loading and again once it
									// arrives, so the share only runs on the call that carries a
									// bitmap.
									if (response.getBitmap() != null) {
										Bitmap bitmap = response.getBitmap();
										WeiBoUtil.shareToWB(templateContent.content
												+ templateContent.pageUrl, bitmap,
												null, VideoRecipeDetailActivity.this,
												application);
										bitmap.isRecycled();
									}
								}
							});
		}
	}

	private void shareToWeChat(final int resId) {
		final MyApplication application = (MyApplication) weakThis.get().getApplication();

		// Read before the image load so the callbacks share the same values.
		final String title = templateContent.title;
		final String content = templateContent.content;
		final String pageUrl = templateContent.pageUrl;

		if (TextUtils.isEmpty(templateContent.thumbPicURL)) {
			weChatShare(resId, title, content, null, pageUrl, application);
		} else {
			APIManager.getInstance(this).getImageLoader()
					.get(templateContent.thumbPicURL, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							weChatShare(resId, title, content, null, pageUrl,
									application);
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// As in shareToWeiBo, the null-bitmap call from ImageLoader is skipped
							// and the share runs once the image is there.
							if (response.getBitmap() != null) {
								// The share recycles its thumbnail, so it gets a copy of the
								// cached bitmap.
								Bitmap image = response.getBitmap();
								weChatShare(resId, title, content, image.copy(image.getConfig(), false),
										pageUrl, application);
							}
						}
					});
		}
	}

	private void weChatShare(int resId, String title, String content,
			Bitmap bitmap, String pageUrl, MyApplication application) {
		// Title and page URL are both required for every target; if either is empty nothing is
		// shared and a toast reports incomplete server data.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageUrl)) {
			Bitmap image = null;
			if (bitmap != null) {
				image = bitmap;
			}
			// Friend and favorite shares use the recipe name with a fixed suffix as title when
			// known, else the template title.
			if (resId == R.id.tvWeiXinFriends) {
				if (!TextUtils.isEmpty(recipeName)) {
					WeChatUtil.shareToFriend(recipeName + "配方分享", content, image,
							pageUrl, application);
				} else {
					WeChatUtil.shareToFriend(title, content, image, pageUrl,
							application);
				}
			} else if (resId == R.id.tvWeiXinGroup) {
				// The circle share passes the content text as both title and description.
				WeChatUtil.shareToCircle(content, content, image, pageUrl,
						application);
			} else if (resId == R.id.tvWeiXinCollect) {
				if (!TextUtils.isEmpty(recipeName)) {
					WeChatUtil.shareToFavorite(recipeName + "配方分享", content,
							image, pageUrl, application);
				} else {
					WeChatUtil.shareToFavorite(title, content, image, pageUrl,
							application);
				}
			}
			// Releases the bitmap after the share call; shareToWeChat hands in a copy, so the
			// ImageLoader cache keeps its own.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			ToastUtil.show(this, "分享失败,服务器返回数据不全╯︹╰");
		}
	}

	private void requestGetVideoRecipe() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", recipeId);

		// The callbacks reach the activity only through this weak reference, so a response after
		// the activity is collected does nothing.
		final WeakReference<VideoRecipeDetailActivity> weakThis = new WeakReference<VideoRecipeDetailActivity>(this);
		APIManager.getInstance(this).getRecipeByVideo(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VideoRecipeDetailActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();
							weakActivity.showException(error);
						}
					}
				}, new Response.Listener<RecipeDetail>() {
					@Override
					public void onResponse(RecipeDetail response) {
						VideoRecipeDetailActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();
							// A null response or one hasError rejects stops here, after the
							// loading view is already hidden.
							if (response == null || weakActivity.hasError(response, true))
								return;
							titleArea = response.titleArea;
							if (titleArea == null) {
								ToastUtil.show(VideoRecipeDetailActivity.this, "获取数据失败(┬＿┬)");
								return;
							}
							recipeName = titleArea.recipeName;
							favoriteStatus = titleArea.favorite;
							videoUrl = titleArea.recipeVideoUrl;
							// The prepared listener is set right after the path so initPlayer runs
							// once the stream is ready to play.
							video.setVideoPath(videoUrl);
							video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									initPlayer();
								}
							});

							headerView.setData(response.titleArea);
							headerView.setEquipmentAreas(response.equipmentAreas);
							headerView.setMouldAreas(response.mouldAreas);
							headerView.setQuantity(response.titleArea.quantity,response.titleArea.unit);
							headerView.setMaterialAreas(response.materialAreas);
							// The adapter gets the weakly held activity that was checked non-null
							// above.
							adapter = new VideoRecipeDetailAdapter(weakActivity,response.stepAreas);
							lvStep.setAdapter(adapter);
							footerView.setCommentArea(response.titleArea.commentAfter);
							updateFavoriteStatus();
							// Called last, so map stays empty until every view is filled and
							// tapping a row before then does nothing.
							saveStepTime(response.stepAreas);
						}
					}
				});
	}

	// 保存步骤的时间段
	private void saveStepTime(List<RecipeDetail.StepArea> stepAreas) {
		for (RecipeDetail.StepArea stepArea : stepAreas) {
			// Both fields must be decimal integers or parseInt throws NumberFormatException; a
			// repeated step number overwrites the earlier time.
			int key = Integer.parseInt(stepArea.stepNumber);
			int value = Integer.parseInt(stepArea.time);
			map.put(key, value);
		}
	}

	private void requestGetShareTemplate() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", recipeId);
		// Type "1" is sent with the recipe id for the template request.
		parameters.put("Type", "1");
		APIManager.getInstance(this).getShareTemplate(parameters,new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showException(error);
					}
				}, new Response.Listener<TemplateContent>() {
					@Override
					public void onResponse(TemplateContent response) {
						// A null response keeps templateContent null, so shares keep showing the
						// wait toast.
						if (response == null)
							return;
						templateContent = response;
					}
				});
	}

	private void initPlayer() {
		if (!video.isPlaying()) {
			// A position equal to the duration means playback reached the end, so it restarts from
			// 0; otherwise it resumes where it was, for example at the position delivered by
			// onNewIntent.
			if (currentPosition == video.getDuration()) {
				video.seekTo(0);
			} else {
				video.seekTo(currentPosition);
			}
			video.start();
			// Starts the sync loop; the isPlaying check keeps this path from posting a second copy
			// while playback runs.
			video.post(runnable);
		}
	}

	private void requestUpdateFavorite(final String type) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", recipeId);
		parameters.put("Type", type);
		// Favorite requests always send RecipeType "0", with Type "1" to add and "0" to remove.
		parameters.put("RecipeType", "0");
		APIManager.getInstance(this).updateFavorite(parameters, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showException(error);
					}
				}, new Response.Listener<BaseModel>() {
					@Override
					public void onResponse(BaseModel response) {
						if (response == null
								|| hasError(response, true))
							return;
						// The local status changes only after the server reports success. It takes
						// the requested type, so two quick taps end as the server does.
						if (type.equals("1")) {
							ToastUtil.show(VideoRecipeDetailActivity.this, "收藏成功");
							favoriteStatus = "1";
						} else {
							ToastUtil.show(VideoRecipeDetailActivity.this, "取消收藏");
							favoriteStatus = "0";
						}
						updateFavoriteStatus();
					}
				});
	}

	private void updateFavoriteStatus() {
		// The share and heart icons are set only for a logged-in user; the heart shows the outline
		// for "0" and the filled heart for any other value.
		if (LoginManager.getInstance(this).isLogin()) {
			setRightImageRight(R.drawable.wshare);
			if (favoriteStatus.equals("0")) {
				setRightImageLeft(R.drawable.heartline);
			} else {
				setRightImageLeft(R.drawable.heartsolid);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loop is removed before pausing, so currentPosition keeps the last sampled value for
		// the next initPlayer.
		video.removeCallbacks(runnable);
		video.pause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the steps and title bar and lets the video fill the screen; portrait
		// restores the 55 dp top margin and a 200 dp video height via dip2px.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lvStep.setVisibility(View.GONE);
			isHeaderTitleBarVisible(false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			rlAllLayout.setLayoutParams(params);
			llVideo.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			lvStep.setVisibility(View.VISIBLE);
			isHeaderTitleBarVisible(true);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, AndroidUtil.dip2px(VideoRecipeDetailActivity.this, 55), 0, 0);
			rlAllLayout.setLayoutParams(params);
			llVideo.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(VideoRecipeDetailActivity.this, 200)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// A returned time of 0 quits the application timer; any other value adds the timer
			// view and starts the timer with that value.
			int time = data.getExtras().getInt("time");
			MyApplication application =(MyApplication)getApplicationContext();
			if (time == 0) {
				application.quit();
			} else {
				application.addTimeView();
				application.startTimer(time);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String tag = intent.getStringExtra("EXTRA_KEY_STRING");
		// Only the "VideoLand" tag is handled: it stores the passed position and sets a new
		// prepared listener, so the next time the video is prepared initPlayer seeks there.
		if (tag != null && tag.equals("VideoLand")) {
			currentPosition = intent.getIntExtra("EXTRA_KEY_POSITION", 0);
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					initPlayer();
				}
			});
		}
	}
}
