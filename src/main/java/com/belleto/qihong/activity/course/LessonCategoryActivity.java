/*
 * Shows lesson categories in an expandable list, with a recipe-category header at the top.
 * onCreate binds the views, sets the title, wires the listeners and then sends one category
 * request. The response fills the header from albumArea and builds a LessonCategoryAdapter from
 * the whole response, then every group is expanded. Group taps are consumed so the list stays
 * expanded, and tapping the header opens AlbumActivity.
 */
package com.belleto.qihong.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.AlbumActivity;
import com.belleto.qihong.adapter.LessonCategoryAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.RecipeItemView;
import com.belleto.qihong.pojo.RecipeCATList;

import java.lang.ref.WeakReference;

public class LessonCategoryActivity extends BaseActivity {

    private ExpandableListView eListView;
    private RecipeItemView headerView;
    private LessonCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_category);
        findViews();
        setUp();
        registerListener();
        requestListRecipeCategory();
    }


    private void findViews() {
        eListView = (ExpandableListView) findViewById(R.id.eListView);
        // Passing null removes the default expand/collapse arrow, which would mean nothing here
        // because the groups are held open.
        eListView.setGroupIndicator(null);
        headerView = new RecipeItemView(this);
        // The header is added here, before the response handler calls setAdapter, so it sits above
        // the first group.
        eListView.addHeaderView(headerView);
    }

    private void setUp() {
        setTitle("教程分类");
    }

    private void registerListener() {
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so a click never collapses or expands a group,
                // and the groups stay as the response handler left them.
                return true;
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LessonCategoryActivity.this, AlbumActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取分类数据
     */
    private void requestListRecipeCategory() {
        showLoading();
        // The callbacks reach the activity only through this weak reference. If the activity has
        // been collected by the time Volley answers, get() returns null and the result is dropped.
        final WeakReference<LessonCategoryActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).listRecipeCategory(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LessonCategoryActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                        }
                    }
                },
                new Response.Listener<RecipeCATList>() {
                    @Override
                    public void onResponse(RecipeCATList response) {
                        LessonCategoryActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            // The spinner is hidden before the response is checked, so a null or
                            // error response does not leave it showing.
                            weakActivity.hideLoading();
                            if (response != null) {
                                if (!weakActivity.hasError(response, true)){

                                    //展示食谱分类数据
                                    if (response.albumArea != null){
                                        // When albumArea is null, the header keeps whatever
                                        // RecipeItemView shows by default.
                                        headerView.setRecipeCategory(response.albumArea);
                                    }

                                    //展示教程分类数据
                                    adapter = new LessonCategoryAdapter(weakActivity, response);
                                    eListView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    //展开所有Group
                                    for (int i = 0; i < adapter.getGroupCount(); ++i) {
                                        eListView.collapseGroup(i);
                                        eListView.expandGroup(i);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

}
