/*
 * A merchant list built around the device location, with pull-to-refresh at both ends. Pulling
 * down sets pageContinue to "0" and clears the adapter before requesting. Pulling up sets it to
 * "1" and requests again. callDiscoverListAPI sends the location and pageContinue, and its
 * callbacks update the adapter, the no-network state and the no-data tips.
 */
package com.belleto.qihong.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.adapter.DiscoverMainAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.pojo.OrganizationList;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class DiscoverFragment extends BaseFragment {

	private PullToRefreshListView listView;
	private DiscoverMainAdapter adapter;
	/**
	 * "0" asks for the first page, sent after a pull-down, and "1" asks for a continuation, sent
	 * after a pull-up. The same value is used for the first load from setContentView.
	 */
	private String pageContinue = "0";
	private LocationManagerProxy mAmapLocationManager;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_discover, mLayerContextView);
		findView(view);
		setUp();
		registerListener();
		// The list is requested once while the content view is built. After that, requests come
		// only from pulls.
		callDiscoverListAPI();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			callNotificationCountAPI();
		}
	}

	private void findView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.lvDiscover);
	}

	private void setUp() {
		addListHeader();
		adapter = new DiscoverMainAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	private void registerListener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageContinue = "0";
				if (adapter != null) {
					// The rows are cleared before the request is sent, so the list is empty while
					// the request runs and stays empty if it fails.
					adapter.removeData();
				}
				callDiscoverListAPI();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageContinue = "1";
				callDiscoverListAPI();
			}
		});

	}

	private void addListHeader() {
		View view = new View(getActivity());
		// A transparent 55 dp header row, sized by AndroidUtil.dip2px, offsets the first merchant
		// by that height.
		int h = AndroidUtil.dip2px(getActivity(), 55);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		listView.getRefreshableView().addHeaderView(view);
	}

	private void callDiscoverListAPI() {
		// Unlike the circle list, the loading view is shown on every request, including
		// continuations.
		showLoading();
		final String latitude = LocationManager.getInstance().getLocationLatitude();
		final String longitude = LocationManager.getInstance().getLocationLongitude();
		// No request is sent without a location. Locating is started and the loading view and the
		// spinner are stopped, so a later pull can retry.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			ToastUtil.show(getActivity(), "定位未完成，请稍后刷新重试( ^_^ )!");
			LocationManager.getInstance().startLocation();
			hideLoading();
			listView.onRefreshComplete();
			return;
		}
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("latitude", latitude);
		parameters.put("longitude", longitude);
		parameters.put("Continue", pageContinue);

		// The callbacks reach the fragment through a weak reference and do nothing once it has
		// been collected.
		final WeakReference<DiscoverFragment> weakThis = new WeakReference<DiscoverFragment>(this);
		APIManager.getInstance(getActivity()).listMerchant(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DiscoverFragment me = weakThis.get();
				if (me == null) {
					return;
				}
				me.hideLoading();
				me.showException(error);
				// The no-network state is turned on by a failed request and turned off by any
				// response that arrives, even one that then fails hasError.
				isShowNoNetwork(true);
				me.listView.onRefreshComplete();
			}
		}, new Response.Listener<OrganizationList>() {
			@Override
			public void onResponse(OrganizationList response) {
				DiscoverFragment me = weakThis.get();
				if (me == null) {
					return;
				}
				me.hideLoading();
				isShowNoNetwork(false);
				if (me.hasError(response, true)){
					me.listView.onRefreshComplete();
					return;
				}
				if (response.listMerchat != null) {
					List<OrganizationList.Merchant> listMerchat = response.listMerchat;
					if (me.adapter != null) {
						// The merchants of each response are handed to setData. The list was
						// already cleared on a pull-down, so this adapter itself decides whether a
						// continuation adds rows or replaces them.
						me.adapter.setData(listMerchat);
					}
					me.adapter.notifyDataSetChanged();
					me.listView.onRefreshComplete();
				}
				// The no-data tips depend on the adapter's total count after the update. A
				// continuation that returns nothing shows no tips if earlier rows remain.
				if (me.adapter.getCount() == 0) {
					me.showNoDataTips();
				}
				me.listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void showFragment() {
		// Showing this fragment only refreshes the notification count, and the list is not
		// reloaded.
		callNotificationCountAPI();
	}
}
