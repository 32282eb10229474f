/*
 * Shows either the users the current user follows or the user's fans, chosen by the
 * "EXTRA_KEY_STRING" extra. That tag sets the title and picks which API call requestData makes.
 * Data is fetched on every onResume and again on a pull-down refresh, and each successful response
 * builds a new adapter that replaces the old one. The callbacks reach the activity through
 * weakThis and do nothing once it is gone. Tapping a row opens that user's user center page.
 */
package com.belleto.qihong.activity.search;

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
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.adapter.FollowedFansListAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserInfoList;
import com.belleto.qihong.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 关注列表/粉丝列表
 */
public class FollowedFansListActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private FollowedFansListAdapter adapter;
	private String fromTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		findViews();
		setUp();
		registerListener();
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// A 50 dp non-selectable spacer is added as a list header, which leaves blank space above
		// the first row.
		View view = new View(this);// transparent spacer header
		int headerHeight = AndroidUtil.dip2px(this, 50);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				headerHeight));
		listView.getRefreshableView().addHeaderView(view, null, false);
	}

	private void setUp() {
		fromTag = this.getIntent().getStringExtra("EXTRA_KEY_STRING");
		// The tag extra must be present, because equals is called on it directly. Any tag other
		// than the two handled here leaves the title unchanged.
		if (fromTag.equals("FollowedList")) {
			setTitle("关注列表");
		} else if (fromTag.equals("FansList")) {
			setTitle("粉丝列表");
		}
	}

	private void requestData() {
		// An unrecognised tag makes no request, so the list stays empty.
		if (fromTag.equals("FollowedList")) {
			requestFollowedList();
		} else if (fromTag.equals("FansList")) {
			requestFansList();
		}
	}

	private void registerListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FollowedFansListActivity.this,
						UserCenterActivity.class);
				// parent.getAdapter() is the ListView's own adapter, which wraps the header, so
				// position maps to the right User without subtracting the header row.
				intent.putExtra("EXTRA_USER_ID", ((User) parent.getAdapter().getItem(position)).userID);
				intent.putExtra("EXTRA_KEY_STRING", "FollowedFansList");
				startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no rows loaded, a pull turns pulling off instead of fetching. Nothing shown
				// here switches it back on.
				if(adapter == null || adapter.getCount() == 0) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					requestData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(adapter == null || adapter.getCount() == 0) {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					requestData();
				}
			}
		});
	}

	private void requestFollowedList() {
		// The loading indicator appears only on the first load, when no adapter exists yet. Later
		// refreshes rely on the pull indicator.
		showLoading(adapter == null);
		APIManager.getInstance(this).listFollowed(
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						FollowedFansListActivity activity = (FollowedFansListActivity) weakThis.get();
						if (null != activity) {
							activity.hideLoading();
							activity.showException(error);
							activity.listView.onRefreshComplete();
						}
					}
				}, new Response.Listener<UserInfoList>() {
					@Override
					public void onResponse(UserInfoList response) {
						FollowedFansListActivity activity = (FollowedFansListActivity) weakThis.get();
						if (null != activity) {
							activity.hideLoading();
							// When hasError reports a problem, only the refresh indicator is
							// reset, so the rows already on screen stay.
							if (!activity.hasError(response, true)) {
								if (response != null) {
									// An empty or null user list disables pulling and shows the
									// no-data tip, but it is still passed to a new adapter below.
									if(response.userList == null || response.userList.size() == 0) {
										listView.setMode(PullToRefreshBase.Mode.DISABLED);
										showNoDataTips();
									}
									adapter = new FollowedFansListAdapter(activity, response.userList);
									listView.setAdapter(adapter);
									listView.onRefreshComplete();
								}
							} else {
								// Resetting the refresh state on every path keeps the pull header
								// from staying stuck in its loading state.
								activity.listView.onRefreshComplete();
							}
						}
					}
				});
	}

	private void requestFansList() {
		showLoading(adapter == null);
		APIManager.getInstance(this).listFans(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				FollowedFansListActivity activity = (FollowedFansListActivity) weakThis.get();
				if (null != activity) {
					activity.hideLoading();
					activity.showException(error);
					activity.listView.onRefreshComplete();
				}

			}
		}, new Response.Listener<UserInfoList>() {
			@Override
			public void onResponse(UserInfoList response) {
				FollowedFansListActivity activity = (FollowedFansListActivity) weakThis.get();
				if (null != activity) {
					activity.hideLoading();
					if (!activity.hasError(response, true)) {
						if (response != null) {
							// Unlike the followed list, an empty fans list shows the tip but
							// leaves pulling enabled.
							if(response.userList == null || response.userList.size() == 0) {
								showNoDataTips();
							}
							adapter = new FollowedFansListAdapter(activity, response.userList);
							listView.setAdapter(adapter);
							listView.onRefreshComplete();
						}
					} else {
						activity.listView.onRefreshComplete();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means that coming back from a user's page shows the list fresh, for
		// example after following or unfollowing someone there.
		requestData();
	}
}
