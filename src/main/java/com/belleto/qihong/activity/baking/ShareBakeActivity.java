/*
 * Shows a grid of share templates, and the EXTRA_KEY_SHARE tag decides which list is loaded. The
 * recipe tag calls listTemplate and the baking-detail tag calls listRecordTemplate, both through
 * APIManager. On success the returned templates go into ShareBakeAdapter together with an ID: the
 * recipe ID for recipe templates and the record ID for record templates. Errors hide the loading
 * indicator and pass the VolleyError to showException.
 */
package com.belleto.qihong.activity.baking;

import android.os.Bundle;
import android.widget.GridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.ShareBakeAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.Template;
import com.belleto.qihong.pojo.TemplateList;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareBakeActivity extends BaseActivity {

	private GridView mGirdView;

	private ShareBakeAdapter mAdapter;

	private String mBakeing_tag;

	private String mTag;

	/**
	 * Read from the RecipeID extra; it is handed to the adapter with recipe templates only.
	 */
	private String recipeId;

	/**
	 * Read from EXTRA_KEY_RECORD_ID; it is handed to the adapter with record templates only.
	 */
	private String recordId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_bake);
		findView();
		setUp();
	}

	private void findView() {
		mGirdView = (GridView) findViewById(R.id.gvShareBake);
	}

	private void setUp() {

		recipeId = getIntent().getStringExtra("RecipeID");
		mTag = getIntent().getStringExtra("EXTRA_KEY_SHARE");
		recordId = getIntent().getStringExtra("EXTRA_KEY_RECORD_ID");
		setTitle(getString(R.string.share_style));
		// "recipeShare" requests the recipe templates and "bakingDetailShare" the record templates.
		// For any other tag, the grid stays empty.
		if ("recipeShare".equals(mTag)) {
			callRecipeAPI();
		} else if ("bakingDetailShare".equals(mTag)) {
			callShareAPI();
		}
		// The adapter is created and attached after the request is started; the response callbacks
		// read mAdapter only when they run.
		mAdapter = new ShareBakeAdapter();
		mGirdView.setAdapter(mAdapter);
	}

	private void callRecipeAPI() {
		showLoading();
		// The listeners hold the activity weakly and do nothing once the reference has been
		// cleared.
		final WeakReference<ShareBakeActivity> weakThis = new WeakReference<ShareBakeActivity>(this);
		APIManager.getInstance(this).listTemplate(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ShareBakeActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
				}
			}

		}, new Response.Listener<TemplateList>() {

			@Override
			public void onResponse(TemplateList response) {
				ShareBakeActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					// Templates are applied only when hasError reports none, the response is
					// non-null and its list is non-null; otherwise the grid keeps its current
					// contents.
					if (!weakActivity.hasError(response, true) && response != null) {
						List<Template> templateList = response.templateList;
						if (templateList != null) {
							// setData receives the activity and recipeId along with the templates,
							// and notifyDataSetChanged redraws the grid.
							mAdapter.setData(ShareBakeActivity.this, templateList, recipeId);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	private void callShareAPI() {
		showLoading();
		final WeakReference<ShareBakeActivity> weakThis = new WeakReference<ShareBakeActivity>(this);
		APIManager.getInstance(this).listRecordTemplate(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ShareBakeActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
				}
			}

		}, new Response.Listener<TemplateList>() {

			@Override
			public void onResponse(TemplateList response) {
				ShareBakeActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					hideLoading();
					// The same three checks as in the recipe branch apply here, but hasError is
					// given false as its second argument.
					if (!weakActivity.hasError(response, false) && response != null) {
						List<Template> list = response.templateList;
						if (list != null) {
							// Record templates are paired with recordId instead of recipeId.
							mAdapter.setData(ShareBakeActivity.this, list, recordId);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

	}

}
