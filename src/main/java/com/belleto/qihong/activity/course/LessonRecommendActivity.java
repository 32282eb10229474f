/*
 * Shows the lessons of one recommendation group in a pull-to-refresh list and opens a lesson's
 * detail screen when a row is tapped. onCreate binds the list and reads the group ID, type and
 * title from the launching Intent. It then requests the group from APIManager.listRecommend, and
 * only after that does it attach the click listener. The response callback builds a new
 * LessonRecommendAdapter from the returned lesson list, so every request replaces the whole list.
 * Both callbacks reach the activity through weakThis and skip all work once it returns null.
 */
package com.belleto.qihong.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.LessonRecommendAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.RecommendList;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

/**
 *点击班级包列表后,展示这个班级包对应的课程列表
 */
public class LessonRecommendActivity extends BaseActivity {
    /**
     * Its dividers are cleared and the shared list header is added in findViews, before any
     * adapter is set.
     */
    private PullToRefreshListView listView;
    /**
     * Replaced by a new instance on each successful response rather than refreshed in place.
     */
    private LessonRecommendAdapter adapter;

    private String recipeCategoryId;
    private String recommendType;
    private String recommendTitle;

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
        listView.clearDivider();
        addListHeader(listView);
    }

    private void setUp() {
        recipeCategoryId = getIntent().getStringExtra("RecipeCategoryId");
        recommendType = getIntent().getStringExtra("RecipeCategoryType");
        recommendTitle = getIntent().getStringExtra("RecipeCategoryTitle");
        setTitle("课程列表" );
        // The activity closes only when both the ID and the type are missing. With either one
        // present the request goes ahead, and each value is passed through
        // StringUtil.null2EmptyString.
        if (TextUtils.isEmpty(recipeCategoryId) && TextUtils.isEmpty(recommendType)) {
            ToastUtil.show(this, "没有获取到recommendId或者recommendType");
            finish();
        } else {
            callAPIListRecommend();
        }
    }


    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LessonRecommendActivity.this, LessonDetailActivity.class);
                // The lesson is taken from the parent's adapter, the one the clicked position
                // indexes. Only its lessonID is passed on, under EXTRA_KEY_LESSON_ID.
                intent.putExtra("EXTRA_KEY_LESSON_ID", ((Lesson)parent.getAdapter().getItem(position)).lessonID);
                startActivity(intent);
            }
        });
    }

    private void callAPIListRecommend() {
        // Whichever callback runs hides this again, provided the activity still exists.
        showLoading();
        Hashtable<String, String> parameter = new Hashtable<String, String>();
        parameter.put("RecommendID", StringUtil.null2EmptyString(recipeCategoryId));
        parameter.put("RecommendType", StringUtil.null2EmptyString(recommendType));
        APIManager.getInstance(this).listRecommend(parameter, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LessonRecommendActivity weakActivity = (LessonRecommendActivity) weakThis.get();
                        if(weakActivity != null){
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            // Ends the pull-to-refresh animation so the list does not stay in its
                            // refreshing state after a failure.
                            listView.onRefreshComplete();
                        }
                    }
                },
                new Response.Listener<RecommendList>() {
                    @Override
                    public void onResponse(RecommendList response) {
                        LessonRecommendActivity weakActivity = (LessonRecommendActivity) weakThis.get();

                        if (weakActivity != null) {
                            weakActivity.hideLoading();

                            // A null lesson list shows the empty-data tip and leaves any earlier
                            // adapter in place.
                            if (!weakActivity.hasError(response, true)) {
                                List<Lesson> lessonList = response.lessonList;
                                if (lessonList == null) {
                                    showNoDataTips();
                                } else {
                                    adapter = new LessonRecommendAdapter(weakActivity, lessonList);
                                    listView.setAdapter(adapter);
                                    listView.onRefreshComplete();
                                }
                            }
                        }
                    }
                });
    }
}
