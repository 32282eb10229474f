/*
 * Lists the baking records of the user whose ID arrives as EXTRA_USER_ID, in a pull-to-refresh
 * list backed by MoreBakingRecordAdapter. onCreate finds the view, creates and attaches the
 * adapter, registers the pull handlers and makes the first request with Continue set to "0".
 * Pulling down clears the adapter and requests again from "0"; pulling up sends "1". Each response
 * hands its record list to the adapter, and an empty adapter shows a no-data tip and disables
 * pulling. A record reported as deleted by the detail screen is removed from the adapter by its
 * ID.
 */
package com.belleto.qihong.activity.baking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.MoreBakingRecordAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.BakeRecordList;
import com.belleto.qihong.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class MoreBakingRecordActivity extends BaseActivity {

    private PullToRefreshListView lvMoreBarking;
    private MoreBakingRecordAdapter adapter;

    private List<BakeRecord> bakeRecordList;
    private String userId;
    /**
     * Sent as the Continue parameter; it is reset to "0" for a fresh load and set to "1" when
     * pulling up.
     */
    private String pageContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_record);
        findView();
        setUp();
        registerListener();
        callAPIListUserRecord();
    }

    private void findView() {
        lvMoreBarking = (PullToRefreshListView) findViewById(R.id.lvMoreBarking);
        addListHeader();
    }

    @SuppressWarnings("deprecation")
	private void addListHeader() {
        View header = new View(MoreBakingRecordActivity.this);
        int height = AndroidUtil.dip2px(this, 55);
        header.setBackgroundColor(Color.TRANSPARENT);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        lvMoreBarking.getRefreshableView().addHeaderView(header);
        // pageContinue is set here, inside findView, so it already holds "0" when onCreate makes
        // the first request.
        pageContinue = "0";

    }

    private void setUp() {
        setTitle("相关烘焙记录");
        userId = getIntent().getStringExtra("EXTRA_USER_ID");

        // The adapter is attached before any data arrives, so both pull handlers can call getCount
        // on it from the start.
        adapter = new MoreBakingRecordAdapter(this);
        lvMoreBarking.setAdapter(adapter);
    }

    private void registerListener() {
        lvMoreBarking.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows, either pull turns off the list's pull modes instead of requesting,
                // so an empty list can no longer be refreshed from this screen.
                if (adapter.getCount() == 0) {
                    lvMoreBarking.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    reLoadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (adapter.getCount() == 0) {
                    lvMoreBarking.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // Pulling up sends Continue "1"; pageContinue keeps that value until
                    // reLoadData resets it.
                    pageContinue = "1";
                    callAPIListUserRecord();
                }
            }
        });
    }

    private void callAPIListUserRecord() {
        showLoading(false);
        Hashtable<String, String> parameter = new Hashtable<>();
        parameter.put("UserID", userId);
        parameter.put("Continue", pageContinue);
        // The callbacks hold the activity only weakly and reach it through get(), skipping all
        // work if the reference has been cleared.
        final WeakReference<MoreBakingRecordActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).listUserRecord(parameter, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MoreBakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // The refresh indicator is stopped on failure as well, so a failed pull does
                    // not leave it running.
                    weakActivity.lvMoreBarking.onRefreshComplete();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BakeRecordList>() {

            @Override
            public void onResponse(BakeRecordList response) {
                MoreBakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // When hasError reports a problem, only the refresh indicator is stopped and
                    // the adapter keeps its current rows.
                    if (weakActivity.hasError(response, true)) {
                        weakActivity.lvMoreBarking.onRefreshComplete();
                    } else {

                        // A null recordList leaves the adapter unchanged; the empty check below
                        // then looks at whatever rows it already holds.
                        if (response.recordList != null) {
                            List<BakeRecord> recordList = response.recordList;
                            if (weakActivity.adapter != null) {
                                weakActivity.adapter.setBakeRecordList(recordList);
                            }
                            weakActivity.adapter.notifyDataSetChanged();
                            weakActivity.lvMoreBarking.onRefreshComplete();
                        }

                        // With zero rows after the update, the no-data tip is shown and both pull
                        // directions are disabled; for example, a first load that returns no
                        // records leaves a static empty list.
                        if (weakActivity.adapter.getCount() == 0) {
                            weakActivity.showNoDataTips();
                            lvMoreBarking.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        weakActivity.lvMoreBarking.onRefreshComplete();
                    }
                }
            }
        });
    }

    private void reLoadData() {
        // Paging is reset to "0" and the adapter emptied before the request, so the first page
        // takes the place of the old rows.
        pageContinue = "0";
        if (adapter != null) {
            bakeRecordList = null;
            adapter.removeData();
        }
        callAPIListUserRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: record detail request, 1006: the record was deleted there
        if (requestCode == 1001) {
            if (resultCode == 1006) {
                // DeleteRecordID names the deleted record, and removeItem drops the matching row
                // from the adapter.
                String recordId = data.getStringExtra("DeleteRecordID");
                if (adapter != null) {
                    adapter.removeItem(recordId);
                }
            }
        }
    }

}
