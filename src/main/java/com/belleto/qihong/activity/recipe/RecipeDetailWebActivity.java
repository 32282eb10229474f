package com.belleto.qihong.activity.recipe;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;

/**
 * 术语详情: the page of a term tapped in a recipe step, with the term as the title.
 */
public class RecipeDetailWebActivity extends BaseActivity {

	private WebView wvWeb;
	private String name;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_web);
		findView();
		setUp();
	}

	private void findView() {
		wvWeb = (WebView) findViewById(R.id.wvWeb);
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
	}

	private void setUp() {
		setTitle(StringUtil.null2EmptyString(name));

		WebSettings webSettings = wvWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser.
		wvWeb.setWebViewClient(new WebViewClient());

		if (TextUtils.isEmpty(url)) {
			ToastUtil.show(this, "没有找到相关术语");
			finish();
		} else {
			wvWeb.loadUrl(url);
		}
	}
}
