/*
 * Shows the baking records for one recipe, whose ID arrives as the EXTRA_KEY_RECIPE_ID intent
 * extra; without it the activity shows a toast and closes. With an ID it requests the record list
 * once through APIManager. On success a new DiscoverAdapter over the returned records is attached
 * to the pull-to-refresh list, and a no-data tip appears when that list is empty. A transparent
 * header view is added above the rows before any data arrives.
 */
package com.belleto.qihong.activity.baking;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.DiscoverAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BakeRecordList;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;

public class BakingRecordListActivity extends BaseActivity {

	private String recipeId;
	private DiscoverAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_discover);
		// findViews runs before the request so that listView is already assigned when the
		// callbacks use it.
		findViews();

		recipeId = getIntent().getStringExtra("EXTRA_KEY_RECIPE_ID");
		// TextUtils.isEmpty treats both a missing extra (null) and an empty string as absent, so
		// either case ends the activity without a request.
		if (!TextUtils.isEmpty(recipeId)) {
			callAPIListRecord();
		} else {
			ToastUtil.show(BakingRecordListActivity.this, "没有获取到recipeId");
			finish();
		}

	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lvDiscover);
		addListHeader();
	}

	@SuppressWarnings("deprecation")
	private void addListHeader() {
		// The header is an empty transparent View, so it only reserves a band above the first row;
		// adding it to the inner ListView makes it scroll with the rows.
		View header = new View(BakingRecordListActivity.this);
		int height = AndroidUtil.dip2px(BakingRecordListActivity.this, 55);
		header.setBackgroundColor(Color.TRANSPARENT);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		listView.getRefreshableView().addHeaderView(header);
	}

	private void callAPIListRecord() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("RecipeID", recipeId);

		APIManager.getInstance(BakingRecordListActivity.this).listRecord(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The activity is reached through weakThis, and nothing is done if that reference
				// has been cleared.
				BakingRecordListActivity weakActivity = (BakingRecordListActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
					// The pull-to-refresh indicator is stopped on failure too.
					listView.onRefreshComplete();
				}
			}
		}, new Response.Listener<BakeRecordList>() {

			@Override
			public void onResponse(BakeRecordList response) {
				BakingRecordListActivity weakActivity = (BakingRecordListActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					if (!weakActivity.hasError(response, false)) {
						// Each successful response builds a fresh adapter over response.recordList
						// rather than updating an existing one.
						adapter = new DiscoverAdapter(weakActivity, response.recordList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// hideNoData runs first so an earlier tip is cleared; the tip is shown
						// again only when the returned list has zero records.
						hideNoData();
						if (response.recordList.size() == 0) {
							showNoDataTips();
						}
						listView.onRefreshComplete();
					}
				}
			}

		});
	}

}
