/*
 * A list of circle moments with pull-to-refresh at both ends and a sliding filter menu on the
 * left. The filter view reports city, promotion and tag choices into sameCity, isPopularize and
 * filterNames. requestListMoment sends those choices together with the current location and
 * pageContinue, where "0" means the first page and "1" means the next page. The response either
 * replaces the adapter data or adds to it. setContentView has to build the menu before
 * registerListener runs, because the listener setup dereferences slidingMenu and filterView.
 * showFragment and hideFragment switch the menu's swipe gesture on and off.
 */
package com.belleto.qihong.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.circle.PublishActivity;
import com.belleto.qihong.adapter.CircleAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.CircleFilterView;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.CircleList;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.TagList;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CircleFragment extends BaseFragment {

	private PullToRefreshListView listView;
	private CircleAdapter adapter;
	private SlidingMenu slidingMenu;
	private CircleFilterView filterView;
	
	/**
	 * The filter fields start as "0", "" and "0", so the first load is unfiltered until the filter
	 * view reports a choice.
	 */
	private String sameCity = "0";
	private String filterNames = "";
	private String isPopularize = "0";
	/**
	 * "0" requests the first page and makes a successful response replace the list. "1" requests a
	 * continuation. The success callback reads this field when the response arrives.
	 */
	private String pageContinue = "0";
	
	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_recipe, mLayerContextView);
		findViews(view);
		setUp();
		// initSlidingMenu must run before registerListener. registerListener calls
		// slidingMenu.setTouchModeAbove with no null check, and it attaches the filter listener
		// only when filterView exists.
		initSlidingMenu();
		registerListener();
		requestListMoment();
	}

	private void findViews(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.lvFormulaList);
	}

	private void setUp() {
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		addListHead();
		adapter = new CircleAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	private void registerListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageContinue = "0";
				requestListMoment();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The flag is set before the empty check, so the next requestListMoment call
				// continues from the current list unless a pull-down or a filter click resets it.
				pageContinue = "1";
				// With an empty list there is nothing to continue from. Pull-up is turned off
				// (mode PULL_FROM_START) until moments come, and the spinner is stopped, so it does
				// not hang.
				if(adapter.getCount() == 0){
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					listView.onRefreshComplete();
					return;
				}
				requestListMoment();
			}

		});

		// 右边的添加按钮
		getMainActivity().setRightIcon(R.drawable.add2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing is gated only on a stored user. Without one, a toast is shown and
				// nothing opens.
				User user = SettingsManager.getUser();
				if (user == null) {
					ToastUtil.show(getActivity(), "你还没有登录，登录后才能发圈子哦~~");
				} else {
					Intent intent = new Intent(getActivity(), PublishActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//左边的漏斗按钮
		getMainActivity().setLeftBtn(R.drawable.funnel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.showMenu();
				}
			}
		});

		// Edge swipes open the menu only after listeners are registered. initSlidingMenu starts
		// with touch disabled, and hideFragment disables it again.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// The closed listener runs on every close, including the one caused by showContent
				// after a filter click.
				filterView.recoverSelectedTag();
			}
		});
		/*
		 * 设置选择的过滤视图上的点击事件
		 */
		if (filterView != null) {
			filterView.setOnClickFilterListener(new CircleFilterView.OnClickFilterListener() {

				@Override
				public void clickItem(String sampleCity, String isPopularize, String filterNames) {
				
					// A filter change always restarts from the first page, so the new results
					// replace the old list instead of being added to it.
					CircleFragment.this.sameCity = sampleCity; 
					CircleFragment.this.isPopularize = isPopularize;
					CircleFragment.this.filterNames = filterNames;
					if (slidingMenu != null) {
						slidingMenu.showContent();
					}
					pageContinue = "0" ;
					requestListMoment();
				}
			});
		}
	}

	private void addListHead() {
		View view = new View(getActivity());
		// A transparent full-width header row, 55 dp high as converted by AndroidUtil.dip2px,
		// pushes the first moment down by that height.
		int h = AndroidUtil.dip2px(getActivity(), 55);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		listView.getRefreshableView().addHeaderView(view);
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(getActivity());
		slidingMenu.setMode(SlidingMenu.LEFT);
		// The menu starts with its swipe gesture off, so it cannot be dragged open before
		// registerListener enables the margin mode.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.circle_filter_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		filterView = new CircleFilterView(getActivity());
		slidingMenu.setMenu(filterView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			// The application flag asks for a reload, and it is cleared right after the request is
			// started so the reload happens once.
			if (getMyApplication().isSendCircle) {
				requestListMoment();
				getMyApplication().isSendCircle = false;
			}
			callNotificationCountAPI();
			requestListTag();
		}
	}

	@Override
	public void showFragment() {
		super.showFragment();
		registerListener();
		callNotificationCountAPI();
		requestListTag();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public void hideFragment() {
		super.hideFragment();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	private void requestListMoment() {
		// The full loading view appears only when nothing is listed yet. With data on screen, the
		// pull spinner is the only progress shown.
		if(adapter.getCount() == 0){
			showLoading();
		}else{
			hideLoading();
		}
		hideNoData();
		final String latitude = LocationManager.getInstance().getLocationLatitude();
		final String longitude = LocationManager.getInstance().getLocationLongitude();
		// Without a latitude and longitude nothing is sent. Locating is started and the spinner is
		// stopped, so a later pull can retry.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			ToastUtil.show(getActivity(), "定位未完成，请稍后刷新( ^_^ )!");
			LocationManager.getInstance().startLocation();
			listView.onRefreshComplete();
			return;
		}
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("SameCity", sameCity);
		parameters.put("isPopularize", isPopularize);
		parameters.put("FilterNames", filterNames);
		parameters.put("latitude", latitude);
		parameters.put("longitude", longitude);
		parameters.put("Continue", pageContinue);
		// The callbacks hold the fragment only weakly. If the fragment has been collected, they
		// return without touching it.
		final WeakReference<CircleFragment> weakThis = new WeakReference<CircleFragment>(this);
		APIManager.getInstance(getActivity()).listMoment(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CircleFragment me = weakThis.get();
				if (me == null) {
					return;
				}
				me.hideLoading();
				me.showException(error);
				listView.onRefreshComplete();
			}
		}, new Response.Listener<CircleList>() {
			@Override
			public void onResponse(CircleList response) {
				CircleFragment me = weakThis.get();
				if (me == null) {
					return;
				}
				me.hideLoading();
				if(response == null ||  me.hasError(response, true)){
					listView.onRefreshComplete();
					return;
				}
				ArrayList<Moment> circleList = response.circleList ;
				// An empty page means different things by mode. On a continuation ("1") the
				// current list stays and a last-page toast is shown. On a first page ("0") the
				// list is cleared and the no-data tips appear.
				if (circleList == null || circleList.size() == 0) {
					if(pageContinue.equals("1")){
						ToastUtil.show(getActivity(), "已经是最后一页了(⊙ｏ⊙)");
					}else if(pageContinue.equals("0")){
						adapter.removeData();
						showNoDataTips();
					}
					listView.onRefreshComplete();
					return;
				}
				if (adapter != null) {
					// Only a first-page response clears the old rows before setData. A
					// continuation response keeps them.
					if(pageContinue.equals("0")){
						adapter.removeData();
					}
					adapter.setData(circleList);
				}
				listView.onRefreshComplete();
				// Success restores both pull directions, which re-enables the pull-up that
				// onPullUpToRefresh turns off while the list is empty.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		});
	}

	private void requestListTag() {
		// The filter buttons start hidden and are shown only once tags exist, so the funnel cannot
		// open an empty filter.
		getMainActivity().showRightBtn(false);
		getMainActivity().showBackBtn(false);
		boolean isLogin = LoginManager.getInstance(getActivity()).isLogin();
		// A logged-out user gets no tags and no request, and the buttons stay hidden.
		if (!isLogin) {
			return;
		}
		// Cached tags fill the filter at once. The network result below then replaces them and is
		// saved for next time.
		List<Tag> tagList = SettingsManager.getInstance().getTagList();
		if (tagList != null && tagList.size() > 0) {
			if(getMainActivity() != null){
				getMainActivity().showRightBtn(true);
				getMainActivity().showBackBtn(true);
				setTagList(tagList);
			}
		}
		final WeakReference<CircleFragment> weakThis = new WeakReference<CircleFragment>(this);
		APIManager.getInstance(getActivity()).listTag(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CircleFragment me = weakThis.get();
				if (me == null) {
					return;
				}
				me.showException(error);
			}
		}, new Response.Listener<TagList>() {
			@Override
			public void onResponse(TagList response) {
				CircleFragment me = weakThis.get();
				if (me == null) {
					return;
				}

				if (response == null || me.hasError(response, true)) {
					return;
				}
				if (response.tagList != null && response.tagList.size() > 0) {
					SettingsManager.getInstance().saveTagList(response.tagList);
					setTagList(response.tagList);
					// The buttons are shown from the callback only if the fragment is still
					// visible, so a late response does not bring them back while another screen is
					// showing.
					if(!isHidden() && getMainActivity() != null){
						getMainActivity().showRightBtn(true);
						getMainActivity().showBackBtn(true);
					}
				}
			}

		});
	}

	private void setTagList(List<Tag> tagList) {
		if (filterView != null) {
			filterView.setTags(tagList);
		}
	}
	
}
