/*
 * Lets the user pick a place for a post and returns it to the caller as an "Address" extra with
 * RESULT_OK. A fixed header row returns a generic current-location label. The list below it shows
 * AMap POI results for a keyword typed in the search view, within the city LocationManager
 * reports. Each search builds a new PoiSearch and replaces the adapter's data when results arrive.
 * Pull-to-refresh is turned off, so a search is the only way to fill the list.
 */
package com.belleto.qihong.activity.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.CurrentLocationAdapter;
import com.belleto.qihong.compoment.CurrentLocationItemView;
import com.belleto.qihong.compoment.SearchView;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 发-当前位置
 */
public class CurrentLocationActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private CurrentLocationAdapter adapter;
    private SearchView searchView;
    private CurrentLocationItemView headerView;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_location);

        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        searchView = (SearchView) findViewById(R.id.searchView);
        listView = (PullToRefreshListView) findViewById(R.id.lvAddress);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        headerView = new CurrentLocationItemView(this);
        headerView.setData("我的位置");
        // The header is added before setAdapter, so it takes list position 0 and every result row
        // sits one position lower.
        listView.getRefreshableView().addHeaderView(headerView);
        adapter = new CurrentLocationAdapter(this);
        listView.setAdapter(adapter);
    }

    private void setUp() {
        setTitle("当前位置");
        // If no city is known yet, a toast is shown but the screen stays open, and later searches
        // use whatever city value was read here.
        city = LocationManager.getInstance().getLocationCity();
        if (TextUtils.isEmpty(city))
            ToastUtil.show(this, "暂时没有定位到当前城市，请稍后再试`~");
    }

    private void registerListener() {
        searchView.clickSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPoi();
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header returns a fixed label rather than coordinates or a POI title, and
                // closes the screen at once.
                Intent i = new Intent();
                i.putExtra("Address", "当前位置");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is the list's header-wrapping adapter, so position already
                // counts the header. A row it has no item for returns null and is ignored.
                PoiItem poiItem = (PoiItem) parent.getAdapter().getItem(position);
                if (null != poiItem) {
                    Intent i = new Intent();
                    i.putExtra("Address", poiItem.getTitle());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    /**
     * 根据关键字搜索地址
     */
    private void searchPoi() {
        showLoading(false);//没有取消事件
        String keyword = searchView.getKeyWord();
        if (TextUtils.isEmpty(keyword)) {
            hideLoading();
            ToastUtil.show(this, "请输入关键字");
        } else {
            // Each search replaces both query and poiSearch, limiting the keyword search to the
            // city read in setUp.
            query = new PoiSearch.Query(keyword, "", city);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                //poiResult 查询结果   resultCode 返回码
                public void onPoiSearched(PoiResult poiResult, int resultCode) {
                    hideLoading();
                    // Only resultCode 0 is handled. Any other code just hides the loading dialog,
                    // with no message.
                    if (resultCode == 0) {//poi返回的状态
                        // Results replace the adapter's data. An empty result keeps the list shown
                        // before and only shows a toast.
                        if (poiSearch != null && poiResult.getQuery() != null && !poiResult.getPois().isEmpty()) {
                            adapter.setData(poiResult.getPois());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(CurrentLocationActivity.this, "没有找到相关地址╯﹏╰");
                        }
                    }
                }

                @Override
                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {
                    hideLoading();
                }
            });
            // The search runs asynchronously, and its answer comes back through the listener set
            // above, which hides the loading dialog in both callbacks.
            poiSearch.searchPOIAsyn();//开始构建线程进行网络请求数据
        }
    }
}
