/*
 * Shows the album list in a pull-to-refresh list and opens a recipe list or a lesson list for the
 * album the user taps. Every request sends pageContinue as the Continue parameter. A pull down
 * sets it to "0" and a pull up sets it to "1". Each non-empty response builds a new adapter, so
 * the list shows only the latest page and never appends to it. The request callbacks reach the
 * activity through a weak reference, so a late reply to a screen that has already been collected
 * is ignored.
 */
package com.belleto.qihong.activity.recipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.course.LessonListActivity;
import com.belleto.qihong.adapter.AlbumAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.AlbumList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class AlbumActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private AlbumAdapter adapter;
	/**
	 * Sent as Continue with every request. It starts at "0" and only the two pull handlers change
	 * it.
	 */
	private String pageContinue = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recipe);
		findViews();
		setUp();
		registerListener();
		requestListAlbum();
	}

	private void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lvFormulaList);
		// The list starts with only pull-down refresh enabled.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		addListHeader(listView);
	}

	private void setUp() {
		setTitle("专辑列表");
	}

	private void registerListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is looked up through the parent's adapter, which maps the tapped
				// position itself, so no header offset is subtracted here.
				AlbumList.Album item = (AlbumList.Album) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				// Only album types "0" and "2" have a screen to open; a tap on any other does nothing.
				if (item.albumType.equals("0")) {
					intent.setClass(AlbumActivity.this, RecipeListActivity.class);
				} else if (item.albumType.equals("2")) {
					intent.setClass(AlbumActivity.this, LessonListActivity.class);
				} else {
					return;
				}
				intent.putExtra("EXTRA_KEY_STRING", "EXTRA_RECOMMEND");
				intent.putExtra("RecipeCategoryId", item.albumID);
				intent.putExtra("RecipeCategoryType", item.albumType);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageContinue = "0";
				// When no rows are shown yet, the pull indicator closes at once. The request still
				// runs, and because adapter is null it shows the full loading view instead.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.onRefreshComplete();
				}
				requestListAlbum();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageContinue = "1";
				// A pull up over an empty list just ends the refresh and sends no request.
				if (adapter.getCount() == 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.onRefreshComplete();
				} else {
					requestListAlbum();
				}
			}
		});
	}

	private void requestListAlbum() {
		// The full loading view shows only until the first non-empty response creates an adapter.
		// After that, the pull indicator marks the request.
		if (adapter == null) {
			showLoading();
		} else {
			hideLoading();
		}
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Continue", pageContinue);

		final WeakReference<AlbumActivity> weakThis = new WeakReference<AlbumActivity>(this);
		APIManager.getInstance(this).listAlbum(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AlbumActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
					// Each outcome the callbacks handle ends with onRefreshComplete, so the pull
					// indicator closes on error, on empty data and on success alike.
					listView.onRefreshComplete();
				}
			}
		}, new Response.Listener<AlbumList>() {
			@Override
			public void onResponse(AlbumList response) {
				final AlbumActivity weakActivity = weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					if (response == null || weakActivity.hasError(response, true)) {
						listView.onRefreshComplete();
						return;
					}
					// An empty page keeps the old adapter and its rows, and only adds the no-data
					// tip.
					if (response.albumList == null || response.albumList.size() == 0) {
						listView.onRefreshComplete();
						weakActivity.showNoDataTips();
						return;
					}
					// A "1" page replaces the rows on screen rather than adding to them, because a
					// new adapter is swapped in.
					adapter = new AlbumAdapter(weakActivity, response.albumList);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
				}
			}
		});
	}
}
