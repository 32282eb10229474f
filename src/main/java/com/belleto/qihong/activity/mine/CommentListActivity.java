/*
 * Shows a list of comments fetched from the server, either for one user or for one recipe,
 * depending on the tag in the intent's EXTRA_KEY_STRING extra. onCreate finds the list and reads
 * the user ID, recipe ID and tag into fields. onResume then calls callUserListCommentAPI, which
 * picks the ID and Type from the tag and, when a reply arrives, puts a new CommentAdapter over the
 * returned commentList. Because the request is made in onResume, the list is fetched again each
 * time the screen returns to the foreground.
 */
package com.belleto.qihong.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.CommentAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.Comment;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

/******
 * 相关评论列表
 *******/
public class CommentListActivity extends BaseActivity {

    /**
     * Pull-to-refresh wrapper; the inner ListView from getRefreshableView carries the spacer
     * header and the adapter.
     */
    private PullToRefreshListView listView;
    private List<Comment> comments;
    private CommentAdapter adapter;
    private String userId;
    private String fromTag;
    private String recipeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_record);
        findViews();
        setUp();
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvBarking);
    }

    private void setUp() {
        setTitle("相关评论");
        // Adds a transparent spacer as the first list header, 55dp converted to pixels for the
        // screen density, so the first comment starts below that gap.
        View view = new View(this);
        int height = AndroidUtil.dip2px(this, 55);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        listView.getRefreshableView().addHeaderView(view);
        listView.getRefreshableView().setDividerHeight(0);
        userId = getIntent().getStringExtra("EXTRA_USER_ID");
        fromTag = getIntent().getStringExtra("EXTRA_KEY_STRING");
        recipeId = getIntent().getStringExtra("EXTRA_KEY_RECIPE_ID");
        // Only the two known tags are checked; when the ID that tag needs is empty, the screen
        // shows a toast and finishes. Any other tag skips the checks.
        if (fromTag.equals("UserCenterComment")) { //个人评论跳进来
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.show(this, "获取userID失败");
                finish();
            }
        } else if (fromTag.equals("RecipeDetailComment")) { // 食单详情评论跳进来
            if (TextUtils.isEmpty(recipeId)) {
                ToastUtil.show(this, "获取recipeID失败");
                finish();
            }
        }
    }

    private void callUserListCommentAPI() {
        showLoading();
        Hashtable<String, String> parameters = new Hashtable<>();
        // Type "1" asks for one user's comments by user ID, and "0" asks for one recipe's comments
        // by recipe ID; with any other tag the map is sent with neither key.
        if (fromTag.equals("UserCenterComment")) {
            parameters.put("ID", userId);
            parameters.put("Type", "1");
        } else if (fromTag.equals("RecipeDetailComment")) {
            parameters.put("ID", recipeId);
            parameters.put("Type", "0");
        }
        APIManager.getInstance(this).listUserRecomment(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // weakThis is inherited rather than declared here; a null result means the
                // activity is no longer available, so the error is not shown.
                CommentListActivity activity = (CommentListActivity) weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    activity.showException(error);
                }
            }
        }, new Response.Listener<UserInfo.CommentArea>() {
            @Override
            public void onResponse(UserInfo.CommentArea response) {
                CommentListActivity activity = (CommentListActivity) weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    // On an error reply the existing list and adapter are left unchanged.
                    if (activity.hasError(response, true)) {
                        return;
                    }
                    if (response != null) {
                        // Each reply builds a fresh adapter over the returned list rather than
                        // updating the old one, so the previous data is replaced entirely.
                        comments = response.commentList;
                        adapter = new CommentAdapter(activity, comments);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        callUserListCommentAPI();
    }
}
