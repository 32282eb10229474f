/*
 * Shows the users who liked one moment. setUp reads the moment ID and like count from intent
 * extras and puts the count into the title. requestLikeUser then pages the likers from
 * listLikeUser into a pull-to-refresh list, with pageContinue shared between the refresh listeners
 * and the response handler. Tapping a user opens UserCenterActivity for that user.
 */
package com.belleto.qihong.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.adapter.PraiseAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.LikeUsersList;
import com.belleto.qihong.pojo.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class PraiseActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private PraiseAdapter adapter;
    /**
     * Page flag sent as "Continue": "0" loads the first page and "1" the next. The response
     * handler reads it again to choose between replacing and appending.
     */
    private String pageContinue = "0";
    /**
     * Like count from the "EXTRA_KEY_ID" extra, 0 when absent, used only for the title.
     */
    private int likeCount;
    /**
     * Moment whose likers are listed, read from "EXTRA_MOMENT_ID" and sent as "MomentID" with
     * every page request.
     */
    private String momentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_circle);
        findViews();
        setUp();
        registerListener();
        requestLikeUser();
    }


    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        addListHeader(listView);
    }

    private void setUp() {
        momentId = getIntent().getStringExtra("EXTRA_MOMENT_ID");
        likeCount = getIntent().getIntExtra("EXTRA_KEY_ID", 0);
        // Example: a count of 12 gives a title of "12" followed by the fixed suffix.
        setTitle(likeCount + "人点赞");
    }

    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User)parent.getAdapter().getItem(position);
                Intent intent = new Intent(PraiseActivity.this, UserCenterActivity.class);
                intent.putExtra("EXTRA_USER_ID", user.userID);
                intent.putExtra("EXTRA_KEY_STRING", "");
                // This screen is not finished, so Back from the profile returns to the liker list.
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull down restarts from the first page, which makes the response build a fresh
                // adapter.
                pageContinue = "0";
                requestLikeUser();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageContinue = "1";
                // With nothing loaded, pull-up is limited to pull-from-start and the spinner is
                // stopped instead of requesting page "1". A later answer with users turns it on
                // again.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.onRefreshComplete();
                } else {
                    requestLikeUser();
                }
            }
        });
    }
    private void requestLikeUser() {
        showLoading();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("MomentID", momentId);
        parameters.put("Continue", pageContinue);
        // Callbacks go through this weak reference and do nothing once the activity has been
        // collected.
        final WeakReference<PraiseActivity> weakThis = new WeakReference<PraiseActivity>(this);
        APIManager.getInstance(this).listLikeUser(parameters, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                PraiseActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // On a failed request the loader is hidden, the error shown and the spinner
                    // stopped. The shown likers stay and the pull mode is left unchanged.
                    weakActivity.showException(error);
                    weakActivity.listView.onRefreshComplete();
                }
            }
        }, new Response.Listener<LikeUsersList>() {

            @Override
            public void onResponse(LikeUsersList response) {
                PraiseActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // An answer that is null or flagged by hasError only stops the spinner.
                    if (response != null && !weakActivity.hasError(response, true)) {
                        // The first page builds a new adapter; a "Continue" = "1" page is added
                        // after the users shown.
                        if (pageContinue.equals("1")) {
                            weakActivity.adapter.addData(response.likeusers);
                        } else {
                            weakActivity.adapter = new PraiseAdapter(weakActivity, response.likeusers);
                            weakActivity.listView.setAdapter(adapter);
                        }
                        weakActivity.adapter.notifyDataSetChanged();
                        weakActivity.listView.onRefreshComplete();
                        // Any accepted page turns pull-up back on, undoing the pull-from-start
                        // limit set for an empty list.
                        weakActivity.listView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        weakActivity.listView.onRefreshComplete();
                    }
                }
            }
        });
    }


}
