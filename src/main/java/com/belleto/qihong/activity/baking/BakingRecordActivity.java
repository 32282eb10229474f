package com.belleto.qihong.activity.baking;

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
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.adapter.BakingRecordAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.BakeRecordList;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.Topic;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Lists the bake records of the user in EXTRA_USER_ID. With EXTRA_KEY_STRING set to "MineFragment"
 * the list pages in both directions. With "EXTRA_PUBLISH_BAKING_RECORD", tapping a record
 * publishes it as a moment.
 */
public class BakingRecordActivity extends BaseActivity {

    private PullToRefreshListView lvBarking;

    private BakingRecordAdapter adapter;

    /**
     * pageContinue goes out as the "Continue" parameter. It is "0" for a first load or reload and
     * "1" when pulling up for more.
     */
    private String fromTag, pageContinue,userId;

    private List<BakeRecord> bakeRecordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_record);
        fromTag = getIntent().getStringExtra("EXTRA_KEY_STRING");
        userId = getIntent().getStringExtra("EXTRA_USER_ID");
        findView();
        setUp();
        registerListener();

    }
    private void findView(){
        lvBarking =(PullToRefreshListView) findViewById(R.id.lvBarking);
        addListHeader();

    }
    private void setUp(){
        adapter = new BakingRecordAdapter(this);
        lvBarking.setAdapter(adapter);
        if (fromTag.equals("MineFragment")){
            setTitle("烘焙记录");
            // Only the MineFragment mode enables pulling from both ends; other modes keep the
            // layout's mode.
            lvBarking.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void registerListener() {
        lvBarking.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reLoadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up on an empty list ends the pull and turns pulling off entirely.
                // Otherwise only the MineFragment mode fetches more.
                if(adapter.getCount() == 0) {
                    lvBarking.onRefreshComplete();
                    lvBarking.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                else{
                    pageContinue = "1";
                    if (fromTag.equals("MineFragment")) {
                        callAPIGetRecord();
                    }
                }
            }
        });

        lvBarking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the parent's adapter, not the field, because click positions count the
                // header view.
                BakeRecord bakeRecord = (BakeRecord)parent.getAdapter().getItem(position);
                if (fromTag.equals("EXTRA_PUBLISH_BAKING_RECORD")) {
                    callAPIAddMoment(bakeRecord.recordID);
                }
                else {
                    Intent i = new Intent(BakingRecordActivity.this,BakingDetailActivity.class);
                    i.putExtra("EXTRA_KEY_ID",bakeRecord.recordID);
                    i.putExtra("EXTRA_KEY_RECIPE_ID",bakeRecord.recipeID);
                    i.putExtra("EXTRA_KEY_RECORE_STATE",bakeRecord.recordState);
                    i.putExtra("EXTRA_KEY_STRING","EXTRA_BAKING_RECORD_LIST");
                    // Request 1001 pairs with result 1006 in onActivityResult, which removes a
                    // deleted record.
                    startActivityForResult(i, 1001);
                }

            }
        });
    }

    /**
     * Publishes the record as a moment with contentType "2", at the current location, with empty
     * text and lists. The location latitude and longitude strings are parsed as doubles.
     */
    private void callAPIAddMoment(String recordId) {
        showLoading(false);
        Moment moment = new Moment();
        User user = SettingsManager.getUser();
        moment.userId = user.userID;
        moment.userPic = user.userPic;
        moment.lat = Double.parseDouble(LocationManager.getInstance().getLocationLatitude()) ;
        moment.lng = Double.parseDouble(LocationManager.getInstance().getLocationLongitude());
        moment.address = LocationManager.getInstance().getLocationCity();
        moment.linkedID = recordId;
        moment.contentType = "2";
        moment.content = "";
        moment.images = new ArrayList<Image>();
        moment.tags = new ArrayList<Tag>();
        moment.mentions = new ArrayList<User>();
        moment.topics = new ArrayList<Topic>();


        // The weak reference keeps a pending request from holding a closed activity. Once it is
        // collected, the callbacks do nothing.
        final WeakReference<BakingRecordActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).addMoment(moment, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                BakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();

                    if (response != null) {
                        if (!weakActivity.hasError(response, true)) {
                            ToastUtil.show(weakActivity, "烘焙记录发布成功o(∩_∩)o ");
                            finish();
                        }
                    }
                }
            }
        });
    }
    /**
     * Fetches the user's records without a Continue parameter. An empty result shows the no-data
     * tips and turns pulling off.
     */
    private void callAPIListUserRecord() {
        showLoading(false);
        Hashtable<String,String> parameter = new Hashtable<String,String>();
        parameter.put("UserID",userId);
        final WeakReference<BakingRecordActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).listUserRecord(parameter, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.lvBarking.onRefreshComplete();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BakeRecordList>() {
            @Override
            public void onResponse(BakeRecordList response) {
                BakingRecordActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if(weakActivity.hasError(response,true)){
                        weakActivity.lvBarking.onRefreshComplete();
                    }
                    else {
                        if (response.recordList != null) {
                            List<BakeRecord> recordList = response.recordList;
                            if (weakActivity.adapter != null){
                                weakActivity.adapter.setBakeRecordList(recordList);
                            }
                            weakActivity.adapter.notifyDataSetChanged();
                            weakActivity.lvBarking.onRefreshComplete();
                        }

                        if (weakActivity.adapter.getCount() == 0) {
                            weakActivity.showNoDataTips();
                            lvBarking.setMode(PullToRefreshBase.Mode.DISABLED);
                        }


                        weakActivity.lvBarking.onRefreshComplete();

                    }
                }
            }
        });
    }

    /**
     * Fetches one page of records for userId at pageContinue and passes the returned list to the
     * adapter. An empty result leaves only pull-down enabled so the user can retry.
     */
    private void callAPIGetRecord() {

        // Cleared before each request so the tips reflect only the latest result.
        hideNoData();

        showLoading(false);
        final WeakReference<BakingRecordActivity> weakThis = new WeakReference<>(this);
        Hashtable<String,String> parameters = new Hashtable<String,String>();
        parameters.put("Continue",pageContinue);
        parameters.put("UserID",userId);
        APIManager.getInstance(this).getMyRecord(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BakingRecordActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            weakActivity.lvBarking.onRefreshComplete();
                        }
                    }
                }, new Response.Listener<BakeRecordList>() {
                    @Override
                    public void onResponse(BakeRecordList response) {
                        BakingRecordActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if( weakActivity.hasError(response,true)){
                                weakActivity.lvBarking.onRefreshComplete();
                            }
                            else {
                                if (response.recordList != null) {
                                    List<BakeRecord> recordList = response.recordList;
                                    if (weakActivity.adapter != null){
                                        weakActivity.adapter.setBakeRecordList(recordList);
                                    }
                                    weakActivity.adapter.notifyDataSetChanged();
                                    weakActivity.lvBarking.onRefreshComplete();
                                }

                                if (weakActivity.adapter.getCount() == 0) {
                                    weakActivity.showNoDataTips();
                                    lvBarking.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                weakActivity.lvBarking.onRefreshComplete();
                            }
                        }
                    }
                });
    }



    private void addListHeader() {
        View header = new View(this);
        // The transparent header is 55 dp tall, converted to pixels for this screen.
        int height = AndroidUtil.dip2px(this, 55);
        header.setBackgroundColor(Color.TRANSPARENT);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, height);
        header.setLayoutParams(params);
        lvBarking.getRefreshableView().addHeaderView(header);
        // The first request starts from the first page.
        pageContinue = "0";
    }

    private void reLoadData() {
        // Back to the first page, with old rows cleared before the fetch, so a reload never mixes
        // old and new rows.
        pageContinue = "0";
        if (adapter != null) {
            bakeRecordList = null;
            adapter.removeData();
        }
        callAPIGetRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before onResume. That reload refetches the whole list anyway, so this removal only
        // covers the moment in between.
        if (requestCode == 1001 && resultCode == 1006) {
            String recordId = data.getStringExtra("DeleteRecordID");
            if(adapter != null){
                adapter.removeItem(recordId);
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads from the first page on every resume, including right after onCreate, before
        // super.onResume runs.
        reLoadData();
        super.onResume();
    }
}
