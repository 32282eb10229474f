/*
 * Lets the user pick one followed user to mention. onCreate loads the first page of followed users
 * from listAttention into a pull-to-refresh list. A tap returns RESULT_OK with the key "name"
 * holding "@" + nickname + a trailing space and the key "id" holding the user ID, then finishes.
 * Pull down reloads page "0" and pull up asks for page "1", with pageContinue shared between the
 * listeners and the request. Tapping the search box hands over to SearchUserActivity and closes
 * this screen.
 */
package com.belleto.qihong.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.PersonAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class NameActivity extends BaseActivity {


    /**
     * Result extra keys. SearchUserActivity puts the same strings "name", "id" and "type" into the
     * intent it sends to ISayActivity.
     */
    public static final String KEY_NAME = "name";

    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";

    private PullToRefreshListView listView;
    private PersonAdapter adapter;
    private TextView etSearchInput;

    /**
     * Page flag sent as the "Continue" parameter: "0" for the first page, "1" for the next one.
     */
    private String pageContinue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);
        findViews();
        setUp();
        registerListener();
        requestListAttention();
    }

    private void findViews() {
        etSearchInput = (TextView) findViewById(R.id.etSearch);
        etSearchInput.setHint("搜索用户");
        listView = (PullToRefreshListView) findViewById(R.id.lvAddress);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void setUp() {
        setTitle("联系人");
    }

    private void registerListener() {
        etSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen reads the "EXTRA_KEY_STRING" tag to switch into user search.
                // Because this screen finishes, a pick made there goes on to ISayActivity and does
                // not come back as this activity's result.
                Intent intent = new Intent(NameActivity.this, SearchUserActivity.class);
                intent.putExtra("EXTRA_KEY_STRING", "NameActivity");
                startActivity(intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User)parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                // Example: nickname "Ann" gives the name extra "@Ann ", with a trailing space.
                intent.putExtra(KEY_NAME, "@" + user.nickname + " ");
                intent.putExtra(KEY_ID, user.userID);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageContinue = "0";
                requestListAttention();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageContinue = "1";
                // An empty or missing adapter has no next page to fetch. The pull-up is answered
                // by stopping the spinner and switching to pull-from-start only.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.onRefreshComplete();
                } else {
                    requestListAttention();
                }
            }
        });
    }

    private void requestListAttention() {
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("Continue", pageContinue);
        // The callbacks reach the activity only through this weak reference and skip all work once
        // it has been collected.
        final WeakReference<NameActivity> weakThis = new WeakReference<NameActivity>(this);
        APIManager.getInstance(this).listAttention(parameters, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NameActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // Hides the loader, shows the error and stops the pull spinner. The list keeps
                    // its old contents.
                    weakActivity.showException(error);
                    listView.onRefreshComplete();
                }
            }
        }, new Response.Listener<UserList>() {


            @Override
            public void onResponse(UserList response) {
                NameActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // Only a non-null answer that passes hasError and has a non-empty userList
                    // changes the list. Each such answer builds a new PersonAdapter, so page "1"
                    // replaces the shown users instead of adding to them. Every branch stops the
                    // pull spinner.
                    if (response != null && !weakActivity.hasError(response, true)) {
                        if (response.userList != null && response.userList.size() != 0) {
                            weakActivity.adapter = new PersonAdapter(weakActivity, response.userList);
                            weakActivity.listView.setAdapter(adapter);
                            listView.onRefreshComplete();
                        } else {
                            listView.onRefreshComplete();
                        }
                    } else {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
    }




}
