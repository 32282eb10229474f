/*
 * Lists lessons in a pull-to-refresh list, in one of two modes chosen by the "EXTRA_KEY_STRING"
 * extra. "EXTRA_RECOMMEND" adds a RecipeListHeaderView and loads lessons for the recommend ID and
 * type passed in. "EXTRA_USERCENTER" adds a blank spacer header and loads lessons for a user ID.
 * setUp starts the first load and the refresh listener repeats whichever request fromTag selects;
 * an unknown tag or a missing parameter shows a toast and finishes. Each successful response
 * replaces the adapter, and tapping a row opens LessonDetailActivity with that lesson's ID.
 */
package com.belleto.qihong.activity.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.LessonAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.RecipeListHeaderView;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.LessonList;
import com.belleto.qihong.pojo.RecommendList;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

/**
 * 课程列表：1.入口：推荐服务；2.用户中心
 */
public class LessonListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private LessonAdapter adapter;
    /**
     * Created only in recommend mode; the recommend callback uses it and the user-center path
     * never touches it.
     */
    private RecipeListHeaderView headerView;
    /**
     * The mode tag is kept from setUp so that pull-to-refresh can repeat the same request.
     */
    private String fromTag;
    private String recommendId;
    private String recommendType;
    private String userId;

    /**
     * 参数说明：
     * 1.RecipeCategoryId：推荐服务ID
     * 2.RecipeCategoryType：推荐服务类型
     * 3.RecipeCategoryId和RecipeCategoryType：都是从推荐服务的详情中带过来，否则获取不到对应的数据
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvDiscover);
    }

    private void setUp() {
        setTitle("课程列表");

        //获取EXTRA_KEY_STRING
        Intent intent = getIntent();
        fromTag = intent.getStringExtra("EXTRA_KEY_STRING");

        // The constant is on the left, so a missing extra (null) fails the match instead of
        // throwing.
        if ("EXTRA_RECOMMEND".equals(fromTag)) {
            //推荐，一级、二级服务入口
            headerView = new RecipeListHeaderView(this);
            listView.getRefreshableView().addHeaderView(headerView);
            recommendId = intent.getStringExtra("RecipeCategoryId");
            recommendType = intent.getStringExtra("RecipeCategoryType");
            // Both values are required. For example, an ID with an empty type falls through to the
            // toast and finish below.
            if (!(TextUtils.isEmpty(recommendId) || TextUtils.isEmpty(recommendType))) {
                requestListRecommendLesson();//获取推荐课程列表
                // Returning here skips the failure toast and finish at the end of the method.
                return;
            }
        } else if ("EXTRA_USERCENTER".equals(fromTag)) {
            //从个人中心入口进入
            addListHeader();
            userId = intent.getStringExtra("EXTRA_USER_ID");
            if (!TextUtils.isEmpty(userId)) {
                requestUserListLesson();//用户课程列表
                return;
            }
        }

        // Reached for an unknown or absent tag, and for either mode when its parameters are
        // missing.
        ToastUtil.show(this, "获取数据失败●︿●");
        finish();

    }

    private void addListHeader(){
        View header = new View(this);
        // 55 dp is converted to pixels, so the spacer keeps the same physical height at any screen
        // density.
        int height = AndroidUtil.dip2px(this, 55);
        // The spacer is transparent, so its only effect is to push the first row down by its
        // height.
        header.setBackgroundColor( Color.TRANSPARENT );
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        header.setLayoutParams( params );
        listView.getRefreshableView().addHeaderView( header );
    }


    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If getItem yields null, the intent goes without a lesson ID, and
                // LessonDetailActivity then shows a toast and finishes because the ID is empty.
                Lesson lesson = (Lesson) parent.getAdapter().getItem(position);
                Intent intent = new Intent(LessonListActivity.this, LessonDetailActivity.class);
                if (lesson != null) {
                    intent.putExtra("EXTRA_KEY_LESSON_ID", lesson.lessonID);
                }
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the two known tags trigger a reload; setUp has already finished the screen
                // for any other tag.
                if ("EXTRA_RECOMMEND".equals(fromTag)) {
                    requestListRecommendLesson();//获取推荐课程列表
                } else if ("EXTRA_USERCENTER".equals(fromTag)) {
                    requestUserListLesson();//用户课程列表
                }
            }
        });
    }


    /**
     * 用户课程列表
     */
    private void requestUserListLesson() {
        showLoading();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // setUp checked userId as non-empty before the first call; Hashtable would throw on a null
        // value.
        parameters.put("UserID", userId);
        APIManager.getInstance(this).listLesson(
                parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LessonListActivity weakActivity = (LessonListActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            // Every callback path ends the pull-to-refresh indicator, whether or
                            // not a pull started the request.
                            listView.onRefreshComplete();
                        }
                    }
                },
                new Response.Listener<LessonList>() {
                    @Override
                    public void onResponse(LessonList response) {
                        LessonListActivity weakActivity = (LessonListActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (!weakActivity.hasError(response, true)) {
                                if (response.lessonList != null) {
                                    // A null lessonList leaves the previous adapter, if any, in
                                    // place.
                                    adapter = new LessonAdapter(false, weakActivity, response.lessonList);
                                    listView.setAdapter(adapter);
                                }
                            }
                            listView.onRefreshComplete();
                        }
                    }
                }
        );
    }


    /**
     * 根据推荐服务，获取课程列表
     */
    private void requestListRecommendLesson() {

        //显示进度指示器
        if (adapter == null) {
            // The first load (no adapter yet) shows the loading overlay. A refresh with data
            // already shown hides it and relies on the pull-to-refresh indicator instead.
            showLoading();
        } else {
            hideLoading();
        }

        //请求API接口获取数据
        Hashtable<String, String> parameter = new Hashtable<>();
        parameter.put("RecommendID", recommendId);
        parameter.put("RecommendType", recommendType);
        APIManager.getInstance(this).listRecommend(
                parameter,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LessonListActivity weakActivity = (LessonListActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            listView.onRefreshComplete();
                        }
                    }
                },
                new Response.Listener<RecommendList>() {
                    @Override
                    public void onResponse(RecommendList response) {
                        LessonListActivity weakActivity = (LessonListActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (weakActivity.hasError(response, true)){
                                // On an error response only the refresh indicator is stopped; the
                                // current list and header stay as they were.
                                listView.onRefreshComplete();
                            } else {
                                List<Lesson> lessonList = response.lessonList;
                                if (lessonList == null){
                                    // A null list hides the header and shows the no-data tips
                                    // instead of building an adapter. An empty but non-null list
                                    // still goes to the adapter.
                                    headerView.setVisibility(View.GONE);
                                    showNoDataTips();
                                    listView.onRefreshComplete();
                                } else {
                                    // The header is filled from the same response before the list
                                    // is rebuilt with a new LessonAdapter.
                                    headerView.setData(response);
                                    adapter = new LessonAdapter(false, weakActivity, response.lessonList);
                                    listView.setAdapter(adapter);
                                    listView.onRefreshComplete();
                                }
                            }
                        }
                    }
                }
        );

    }

}
