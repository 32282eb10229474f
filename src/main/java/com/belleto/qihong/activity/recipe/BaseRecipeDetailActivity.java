/*
 * Shows one base recipe article in a WebView and lets the user share it or mark it as a favorite.
 * On creation it sends two independent requests for the recipe ID taken from the intent. One
 * returns the article URL, the title and the favorite flag. The other returns the share template.
 * A bottom popup offers the share targets, and its single click listener routes to Weibo or to one
 * of three WeChat targets. When the template names a thumbnail, the image is fetched before
 * sharing.
 */
package com.belleto.qihong.activity.recipe;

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
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.BaseRecipe;
import com.belleto.qihong.pojo.TemplateContent;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.WeChatUtil;
import com.belleto.qihong.util.WeiBoUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class BaseRecipeDetailActivity extends BaseActivity {
	private WebView webView;
	private SwitchShareWindow popupWindow;
	/**
	 * Recipe ID from the RecipeID extra. All three requests send it, under the key id or RecipeID.
	 */
	private String articleId;
	/**
	 * Recipe title from the server. When it is set, it replaces the template title in WeChat
	 * friend and favorite shares.
	 */
	private String articleName;
	/**
	 * "1" when favorited and "0" when not. It comes from the recipe response and is updated after
	 * each change the server accepts.
	 */
	private String favoriteStatus;
	/**
	 * Share texts, page URL and thumbnail URLs. It stays null until getShareTemplate answers, and
	 * the share listener refuses to share while it is null.
	 */
	private TemplateContent templateContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_preview_bakeing);
		findViews();
		initWebView();
		registerListener();
		requestGetBaseRecipe();
		requestGetShareTemplate();
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.wv_share_preview);
		articleId = getIntent().getStringExtra("RecipeID");
		if (TextUtils.isEmpty(articleId)) {
			ToastUtil.show(this, "木有收到Id");
		}
	}

	private void registerListener() {
		setRightImageRight(R.drawable.wshare, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
		setRightImageCenterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the favorite: a "0" status requests "1" and a "1" status requests "0".
				// Any other value sends nothing.
				if (favoriteStatus.equals("0")) {
					requestUpdateFavorite("1");
				} else if (favoriteStatus.equals("1")) {
					requestUpdateFavorite("0");
				}
			}
		});
	}

	private void doShare() {
		// Any popup still open is dismissed first, so at most one share window exists at a time.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupWindow = new SwitchShareWindow(this, shareListeners);
		popupWindow.showAtLocation((View) findViewById(R.id.rlAllLayout), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * One handler for every popup button. Cancel and Weibo have their own ids, and any other id is
	 * treated as a WeChat target and resolved in weChatShare.
	 */
	private View.OnClickListener shareListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			if (templateContent == null) {
				ToastUtil.show(BaseRecipeDetailActivity.this, "请默默等待页面加载完毕o(∩_∩)o ");
				return;
			}
			switch (v.getId()) {
				// Cancel needs nothing more, because the popup was already dismissed above.
				case R.id.rlCancel: {
					break;
				}
				case R.id.tvSinaBlog: {
					shareToWeiBo();
					break;
				}
				default: {
					shareToWeChat(v.getId());
					break;
				}
			}
		}
	};

	private void shareToWeiBo() {
		initWeiBo();
		final MyApplication application = (MyApplication) weakThis.get().getApplication();
		// Without a Weibo thumbnail URL, the text is shared at once. Otherwise the image is
		// fetched first, and if the fetch fails the share goes out as text only.
		if (TextUtils.isEmpty(templateContent.thumbPicURL2)) {
			// The Weibo text is the template content with the page URL appended directly after it.
			WeiBoUtil.shareToWB(templateContent.content + templateContent.pageUrl, null, null, BaseRecipeDetailActivity.this, application);
		} else {
			APIManager.getInstance(BaseRecipeDetailActivity.this).getImageLoader().get(templateContent.thumbPicURL2, new ImageLoader.ImageListener() {
				public void onErrorResponse(VolleyError error) {
					WeiBoUtil.shareToWB(templateContent.content + templateContent.pageUrl, null, null, BaseRecipeDetailActivity.this,
							application);
				}

				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// The image loader can first call back with no bitmap when the image is not
					// cached. Only a call that carries a bitmap shares, so the share happens once.
					if (response.getBitmap() != null) {
						Bitmap bitmap = response.getBitmap();
						WeiBoUtil.shareToWB(templateContent.content + templateContent.pageUrl, bitmap, null, BaseRecipeDetailActivity.this,
								application);
						if (!bitmap.isRecycled()) {
							bitmap = null;
						}
					}
				}
			});
		}
	}

	private void shareToWeChat(final int resId) {
		final MyApplication application = (MyApplication) weakThis.get().getApplication();
		final String title = templateContent.title;
		final String content = templateContent.content;
		final String pageUrl = templateContent.pageUrl;
		// Same flow as Weibo but using thumbPicURL. The template fields are first copied into
		// final locals so the callbacks can use them.
		if (TextUtils.isEmpty(templateContent.thumbPicURL)) {
			weChatShare(resId, title, content, null, pageUrl, application);
		} else {
			APIManager.getInstance(this).getImageLoader().get(templateContent.thumbPicURL, new ImageLoader.ImageListener() {
				public void onErrorResponse(VolleyError error) {
					weChatShare(resId, title, content, null, pageUrl, application);
				}

				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						// The share recycles its thumbnail, so it gets a copy of the cached bitmap.
						Bitmap bitmap = response.getBitmap();
						weChatShare(resId, title, content, bitmap.copy(bitmap.getConfig(), false), pageUrl, application);
					}
				}
			});
		}
	}

	/**
	 * 微信分享
	 */
	private void weChatShare(final int resId, final String shareTitle, final String shareContent, Bitmap bitmap,
			final String pageUrl, final MyApplication application) {

		// A title and the page URL are both required, or the share is refused.
		if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(pageUrl)) {
			// Friend and favorite shares use the recipe name plus a fixed suffix as the title when
			// that name is known. The circle share uses the content as both its title and its
			// description.
			if (resId == R.id.tvWeiXinFriends) {
				if (!TextUtils.isEmpty(articleName)) {
					WeChatUtil.shareToFriend(articleName + "配方分享", shareContent, bitmap, pageUrl, application);
				} else {
					WeChatUtil.shareToFriend(shareTitle, shareContent, bitmap, pageUrl, application);
				}
			} else if (resId == R.id.tvWeiXinGroup) {
				WeChatUtil.shareToCircle(shareContent, shareContent, bitmap, pageUrl, application);
			} else if (resId == R.id.tvWeiXinCollect) {
				if (!TextUtils.isEmpty(articleName)) {
					WeChatUtil.shareToFavorite(articleName + "配方分享", shareContent, bitmap, pageUrl, application);
				} else {
					WeChatUtil.shareToFavorite(shareTitle, shareContent, bitmap, pageUrl, application);
				}
			}
			// Only the copy made in shareToWeChat, or null, ever reaches this point, so the cached
			// bitmap is never recycled.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			ToastUtil.show(this, "分享失败,服务器返回数据不全╯﹏╰");
		}
	}

	private void initWebView() {
		// Setting any client keeps link taps inside this WebView instead of passing them to a
		// browser, even though every override only defers to WebViewClient.
		webView.setWebViewClient(new MyWebViewClient());

		WebSettings webSettings = webView.getSettings();
		// 启动js功能
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 设置背景色透明
		webView.setBackgroundColor(Color.TRANSPARENT);
		// 设置背景透明
		Drawable background = webView.getBackground();
		if (background != null) {
			background.setAlpha(0);
		}
	}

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

	private void requestGetBaseRecipe() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("id", articleId);
		final WeakReference<BaseRecipeDetailActivity> weakThis = new WeakReference<BaseRecipeDetailActivity>(this);
		APIManager.getInstance(this).getBaseRecipe(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BaseRecipeDetailActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
				}
			}
		}, new Response.Listener<BaseRecipe>() {

			@Override
			public void onResponse(BaseRecipe response) {
				final BaseRecipeDetailActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					if (response == null || weakActivity.hasError(response, true)) {
						return;
					}
					// The title and the favorite flag are stored before the icons are refreshed,
					// because updateFavoriteStatus reads favoriteStatus.
					articleName = response.articleTitle;
					favoriteStatus = response.favorite;
					webView.loadUrl(response.articleURL);
					updateFavoriteStatus();
				}
			}
		});
	}

	private void requestUpdateFavorite(String type) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", articleId);
		parameters.put("Type", type);
		parameters.put("RecipeType", "1");
		APIManager.getInstance(this).updateFavorite(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showException(error);
			}
		}, new Response.Listener<BaseModel>() {
			@Override
			public void onResponse(BaseModel response) {
				// A failed or rejected request leaves favoriteStatus and the icon unchanged.
				if (response == null || hasError(response, true)) {
					return;
				}
				// Local status changes only after the server accepts the change. It takes the
				// requested type, so two quick taps end as the server does.
				if (type.equals("1")) {
					ToastUtil.show(BaseRecipeDetailActivity.this, "收藏成功");
					favoriteStatus = "1";
				} else {
					ToastUtil.show(BaseRecipeDetailActivity.this, "取消收藏");
					favoriteStatus = "0";
				}
				updateFavoriteStatus();
			}
		});
	}

	/**
	 * The icons are set only for a logged-in user. The share icon is set again on every call, and
	 * any status other than "0" shows the filled heart.
	 */
	private void updateFavoriteStatus() {
		boolean isLogin = LoginManager.getInstance(BaseRecipeDetailActivity.this).isLogin();
		if (isLogin) {
			setRightImageRight(R.drawable.wshare);
			if (favoriteStatus.equals("0")) {
				setRightImageCenter(R.drawable.heartline);
			} else {
				setRightImageCenter(R.drawable.heartsolid);
			}
		}
	}

	private void requestGetShareTemplate() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", articleId);
		parameters.put("Type", "2");// 2：基准配方
		APIManager.getInstance(this).getShareTemplate(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showException(error);
			}
		}, new Response.Listener<TemplateContent>() {
			@Override
			public void onResponse(TemplateContent response) {
				// A null template leaves templateContent null, so a share attempt keeps showing
				// the wait message. An error response does the same.
				if (response == null) {
					return;
				}
				templateContent = response;
			}
		});
	}
}
