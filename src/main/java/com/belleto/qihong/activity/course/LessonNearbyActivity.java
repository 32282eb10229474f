/*
 * Lists lessons near the current location in a pull-to-refresh list. Each load, the first from
 * onCreate and later ones from pulls, reads latitude and longitude strings from the
 * LocationManager singleton. It requests nearby lessons only when both are non-empty; otherwise it
 * shows a toast and ends the refresh. The response either replaces the adapter with a new
 * LessonAdapter or shows no-data tips, and every callback path ends the refresh indicator. Tapping
 * a row opens LessonDetailActivity with that lesson's ID.
 */
package com.belleto.qihong.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.LessonAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.LessonList;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class LessonNearbyActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private LessonAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_record);
        findViews();
        setUp();
        registerListener();
        requestListNearLessons();
    }



    private void findViews(){
        listView = (PullToRefreshListView) findViewById(R.id.lvBarking);
        // A null divider removes the line drawn between rows.
        listView.getRefreshableView().setDivider(null);
        addListHeader(listView);
    }

    private void setUp(){
        setTitle("线下课程");

    }

    private void registerListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item sends the intent without an ID, and LessonDetailActivity then shows
                // a toast and finishes.
                Lesson lesson = (Lesson) parent.getAdapter().getItem(position);
                Intent intent = new Intent(LessonNearbyActivity.this, LessonDetailActivity.class);
                if (lesson != null) {
                    intent.putExtra("EXTRA_KEY_LESSON_ID", lesson.lessonID);
                }
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestListNearLessons();
            }
        });
    }


    private void requestListNearLessons() {
        String latitude = LocationManager.getInstance().getLocationLatitude();
        String longitude = LocationManager.getInstance().getLocationLongitude();
        // If either coordinate is missing, no request is sent. For example, a location with no fix
        // yet goes straight to the toast branch.
        if (!(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))) {
            showLoading();
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("latitude", latitude);
            parameters.put("longitude", longitude);
            // The callbacks hold the activity only weakly. If it has been collected before the
            // reply arrives, get() returns null and the reply is ignored.
            final WeakReference<LessonNearbyActivity> weakThis = new WeakReference<LessonNearbyActivity>(this);
            APIManager.getInstance(this).listNearLessons(
                    parameters,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LessonNearbyActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                                listView.onRefreshComplete();
                            }
                        }
                    },
                    new Response.Listener<LessonList>() {
                        @Override
                        public void onResponse(LessonList response) {
                            LessonNearbyActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                // A null response, or one that hasError flags, skips the list
                                // update but still stops the refresh.
                                if (response != null && !weakActivity.hasError(response, true)) {

                                    // Only a present but empty nearLessons takes the no-data
                                    // branch; any other value, null included, goes to a new
                                    // adapter. For example, size 0 shows the tips, while size 3
                                    // gives an adapter of three rows.
                                    if (!(response.nearLessons != null && response.nearLessons.size() == 0 )) {
                                        adapter = new LessonAdapter(true, weakActivity, response.nearLessons);
                                        weakActivity.listView.setAdapter(adapter);
                                        weakActivity.listView.onRefreshComplete();
                                    } else {
                                        weakActivity.showNoDataTips();
                                        weakActivity.listView.onRefreshComplete();
                                    }
                                } else {
                                    weakActivity.listView.onRefreshComplete();
                                }
                            }
                        }
                    }
            );
        } else {
            ToastUtil.show(this, "暂时还没定到位，请稍后再来~~");
            // Ends the refresh even though no request was sent, so a pull does not stay spinning
            // when the location is missing.
            listView.onRefreshComplete();
        }
    }



}
