/*
 * Lists the moulds for the MouldID passed in the intent and returns the one the user taps to the
 * caller as the result. The adapter is created empty in findViews and filled through setData when
 * listMould answers, so until then the list shows only the header spacer. A tap puts the chosen
 * mould and the original mould ID into the result intent, sets RESULT_OK and finishes.
 */
package com.belleto.qihong.activity.recipe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.MouldAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.MouldList;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.util.AndroidUtil;

import java.util.Hashtable;
import java.util.List;

public class MouldListActivity extends BaseActivity {
	private ListView lvMould;
	private MouldAdapter adapter;
	private String mouldId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mould_list);
		setTitle("模具列表");
		// Read before findViews and requestListMould, because the request sends it and the tap
		// handler puts it in the result.
		mouldId = getIntent().getStringExtra("MouldID");
		findViews();
		registerListener();
		initData();
		requestListMould();
	}

	private void findViews() {
		lvMould = (ListView) findViewById(R.id.lvMould);
		addListHeader();
		adapter = new MouldAdapter(this);
		lvMould.setAdapter(adapter);
	}

	private void initData() {
	}

	private void registerListener() {
		lvMould.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the header spacer. Tapping the first mould gives position 1,
				// which is adapter item 0.
				RecipeDetail.MouldArea mould = (RecipeDetail.MouldArea) adapter.getItem(position - 1);
				Intent intent = new Intent();
				// The caller gets the chosen mould under the key Module and the list's mould ID
				// under ModuleId.
				intent.putExtra("Module", mould);
				intent.putExtra("ModuleId", mouldId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void requestListMould() {
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("MouldID", mouldId);
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.listMould(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MouldListActivity weakActivity = (MouldListActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
				}
			}
		}, new Response.Listener<MouldList>() {
			@Override
			public void onResponse(MouldList response) {
				MouldListActivity weakActivity = (MouldListActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					// When hasError reports a problem, the list is left as it was.
					if (weakActivity.hasError(response, true)) {
						return;
					}
					List<RecipeDetail.MouldArea> mouldList = response.mouldList;
					// findViews sets adapter before this request is sent, and nothing else assigns
					// it.
					if (adapter != null) {
						adapter.setData(mouldList);
					}
				}
			}
		});
	}

	/**
	 * Adds a transparent 55 dp spacer as the first list row; it is why item positions are offset
	 * by one. It is not selectable, so a tap on it picks no mould.
	 */
	private void addListHeader() {
		View header = new View(this);
		int headerHeight = AndroidUtil.dip2px(this, 55);
		header.setBackgroundColor(Color.TRANSPARENT);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
		header.setLayoutParams(params);
		lvMould.addHeaderView(header, null, false);
	}
}
