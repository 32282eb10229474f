/*
 * Shows a server-built share page in a WebView and lets the user send it to Weibo or WeChat. setUp
 * reads the intent extras and, depending on the share tag, requests either a recipe or a
 * baking-record share template. The response is kept in templateContent, and its pageUrl is loaded
 * into the WebView. The header's right text opens a SwitchShareWindow, whose buttons route through
 * shareListeners to shareToWeiBo or shareToWeChat. Both read templateContent, fetch a thumbnail
 * through a Volley ImageLoader, then pass text, link and bitmap to the share utilities, so
 * templateContent being set is what allows any share.
 */
package com.belleto.qihong.activity.baking;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.SwitchShareWindow;
import com.belleto.qihong.pojo.Template;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.WeChatUtil;
import com.belleto.qihong.util.WeiBoUtil;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class SharePreviewBakeActivity extends BaseActivity {
	private WebView mWebView;
	private SwitchShareWindow popupWindow;
	private String recipeId;
	private String recordId;
	private String recipeName;
	/**
	 * Supplies only the TemplateID for the baking-record request; the recipe request does not use
	 * it.
	 */
	private Template template;
	/**
	 * Set only by a request's success callback; while null, every share button just shows a wait
	 * toast.
	 */
	private TemplateContent templateContent;
	private String fromTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_preview_bakeing);

		findView();
		initWebView();
		setUp();
	}

	private void findView() {
		mWebView = (WebView) findViewById(R.id.wv_share_preview);
	}

	private void setUp() {
		setTitle(getString(R.string.share_preview));
		setRightTxt(getString(R.string.share_header_right_title));
		fromTag = getIntent().getStringExtra("EXTRA_KEY_SHARE");
		template = (Template) getIntent().getSerializableExtra("template");
		recipeId = getIntent().getStringExtra("RecipeID");
		recordId = getIntent().getStringExtra("EXTRA_KEY_RECORD_ID");
		recipeName = getIntent().getStringExtra("RecipeName");
		// Only these two tags start a request. With any other tag, or none, nothing is loaded and
		// templateContent is never set, so sharing only asks to wait.
		if ("recipeShare".equals(fromTag)) {
			callShareRecipeAPI();
		} else if ("bakingDetailShare".equals(fromTag)) {
			callShareRecordAPI();
		}
		registerListener();
	}

	private void registerListener() {
		setRightTxtOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClickShare();
			}
		});
	}

	private void doClickShare() {
		// Any earlier window is dismissed before a new one is built, so repeated taps do not stack
		// windows.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupWindow = new SwitchShareWindow(SharePreviewBakeActivity.this,
				shareListeners);
		// Anchored to the root layout so the window slides up from the bottom edge at full width.
		popupWindow.showAtLocation((View) findViewById(R.id.rlAllLayout),
				Gravity.BOTTOM, 0, 0);
	}

	private View.OnClickListener shareListeners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button closes the window first; cancel does nothing more. Until the preview has
			// loaded there is nothing to share. Any other id goes to shareToWeChat, which acts only
			// on the three WeChat ids.
			popupWindow.dismiss();
			if (templateContent == null) {
				ToastUtil.show(SharePreviewBakeActivity.this, "请默默等待页面加载完毕o(∩_∩)o ");
				return;
			}
			if (v.getId() == R.id.tvSinaBlog) { // 微博
				shareToWeiBo();
			} else if (v.getId() == R.id.rlCancel) { // 取消
			} else {
				shareToWeChat(v.getId());
			}
		}
	};

	private void shareToWeiBo() {
		initWeiBo();
		final MyApplication application = (MyApplication) weakThis.get().getApplication();
		ImageLoader loader = APIManager.getInstance(SharePreviewBakeActivity.this)
				.getImageLoader();
		// Weibo uses thumbPicURL2 and APIManager's loader, while WeChat uses thumbPicURL and the
		// ImageCacheManager loader.
		loader.get(templateContent.thumbPicURL2, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(final ImageLoader.ImageContainer response,
					boolean isImmediate) {
				// An immediate Volley delivery is reposted through mWebView.post and re-entered as
				// non-immediate, so sharing runs from one branch. For an uncached image the
				// immediate call has a null bitmap and is skipped; the later network delivery does
				// the share.
				if (isImmediate) {
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							onResponse(response, false);
						}
					});

				} else {
					if (response.getBitmap() != null) {
						Bitmap bitmap = response.getBitmap();
						// The Weibo text is content with pageUrl appended directly, with no
						// separator.
						WeiBoUtil.shareToWB(templateContent.content
								+ templateContent.pageUrl, bitmap, null,
								SharePreviewBakeActivity.this, application);
					}

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// If the image fails to load, the share still goes out, with text and link but no
				// picture.
				WeiBoUtil.shareToWB(templateContent.content
						+ templateContent.pageUrl, null, null,
						SharePreviewBakeActivity.this, application);
			}
		});
	}

	private void shareToWeChat(final int id) {
		// Title, content and pageUrl are captured here for the error path. The success path reads
		// them again from templateContent.
		final MyApplication application = (MyApplication) weakThis.get().getApplication();
		final String title = templateContent.title;
		final String content = templateContent.content;
		final String pageUrl = templateContent.pageUrl;

		ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
		loader.get(templateContent.thumbPicURL, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// All three text fields must be non-empty, or a failure toast is shown and nothing
				// is shared, with or without a picture.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(pageUrl)) {
					ToastUtil.show(SharePreviewBakeActivity.this, "分享失败,服务器返回数据不全╯﹏╰");
				} else {
					if (id == R.id.tvWeiXinFriends) {
						WeChatUtil.shareToFriend(title, content, null, pageUrl, application);
					} else if (id == R.id.tvWeiXinGroup) {
						// The Moments share uses content for both its title and its description.
						WeChatUtil.shareToCircle(content, content, null, pageUrl, application);
					} else if (id == R.id.tvWeiXinCollect) {
						// A favourite gets a title built from the recipe name when one was passed
						// in, e.g. "Cake" gives "Cake配方分享"; otherwise the template title is used.
						if (!TextUtils.isEmpty(recipeName)) {
							WeChatUtil.shareToFavorite(recipeName + "配方分享", content, null, pageUrl, application);
						} else {
							WeChatUtil.shareToFavorite(title, content, null, pageUrl, application);
						}
					}
				}
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				if (isImmediate) {
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							onResponse(response, false);
						}
					});

				} else {
					if (response.getBitmap() != null) {
						// The share recycles its thumbnail, so it gets a copy of the cached bitmap.
						Bitmap bitmap = response.getBitmap().copy(response.getBitmap().getConfig(), false);

						final String title = templateContent.title;
						final String content = templateContent.content;
						final String pageUrl = templateContent.pageUrl;

						if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(pageUrl)) {
							ToastUtil.show(SharePreviewBakeActivity.this, "分享失败,服务器返回数据不全╯﹏╰");
						} else {
							if (id == R.id.tvWeiXinFriends) {
								WeChatUtil.shareToFriend(title, content, bitmap, pageUrl, application);
							} else if (id == R.id.tvWeiXinGroup) {
								WeChatUtil.shareToCircle(content, content, bitmap, pageUrl, application);
							} else if (id == R.id.tvWeiXinCollect) {
								if (!TextUtils.isEmpty(recipeName)) {
									WeChatUtil.shareToFavorite(recipeName + "配方分享", content, bitmap, pageUrl, application);
								} else {
									WeChatUtil.shareToFavorite(title, content, bitmap, pageUrl, application);
								}
							}
						}

						if (!bitmap.isRecycled()) {
							bitmap.isRecycled();
							bitmap = null;
						}
					}
				}
			}
		});
	}

	/**
	 * All three overrides only call super. Installing a client at all keeps links opening inside
	 * this WebView.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	private void initWebView() {
		mWebView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		// The share page runs with JavaScript on and can be pinch-zoomed.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		Drawable background = mWebView.getBackground();
		if (background != null) {
			background.setAlpha(0); // 设置填充透明度 范围：0-255
		}
	}

	/**
	 * Requests the share template for one baking record, keyed by RecordID and TemplateID. The
	 * callbacks reach the activity through a weak reference and do nothing once it is gone; both
	 * hide the loading indicator.
	 */
	private void callShareRecordAPI() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecordID", recordId);
		parameters.put("TemplateID", template.templateID);
		final WeakReference<SharePreviewBakeActivity> weakThis = new WeakReference<SharePreviewBakeActivity>(
				this);
		APIManager.getInstance(this).getShareRecord(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SharePreviewBakeActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();
							weakActivity.showException(error);
						}

					}
				}, new Response.Listener<TemplateContent>() {
					@Override
					public void onResponse(TemplateContent response) {
						SharePreviewBakeActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();

							// When hasError flags the response, nothing is stored and no page is
							// loaded, so sharing stays blocked.
							if (weakActivity.hasError(response, true)) {
								return;
							}

							if (response != null) {
								// Storing the response here is what enables the share buttons.
								templateContent = response;
								String path = templateContent.pageUrl;
								mWebView.loadUrl(path);
							}

						}
					}
				});
	}

	/**
	 * Same flow as callShareRecordAPI, but keyed only by RecipeID.
	 */
	private void callShareRecipeAPI() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", recipeId);
		final WeakReference<SharePreviewBakeActivity> weakThis = new WeakReference<SharePreviewBakeActivity>(
				this);
		APIManager.getInstance(this).getShareRecipe(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SharePreviewBakeActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();
							weakActivity.showException(error);
						}

					}
				}, new Response.Listener<TemplateContent>() {
					@Override
					public void onResponse(TemplateContent response) {
						SharePreviewBakeActivity weakActivity = weakThis.get();
						if (weakActivity != null) {
							weakActivity.hideLoading();
							if (weakActivity.hasError(response, true)) {
								return;
							}

							if (response != null) {
								templateContent = response;
								String path = templateContent.pageUrl;
								mWebView.loadUrl(path);
							}

						}
					}
				});
	}
}
