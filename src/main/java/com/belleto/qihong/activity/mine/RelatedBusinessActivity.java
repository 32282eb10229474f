/*
 * Shows a pull-to-refresh list of the organizations linked to the user whose ID arrives in the
 * launching intent, reusing the discover layout. Both the first load and every pull call
 * requestListOrganization, which asks APIManager.listOrganization for the list and, on success,
 * swaps in a new RelatedBusinessAdapter. Tapping a row opens UserCenterActivity for that
 * organization's userID.
 */
package com.belleto.qihong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.adapter.RelatedBusinessAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class RelatedBusinessActivity extends BaseActivity{

    private PullToRefreshListView listView;

    private RelatedBusinessAdapter adapter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        findViews();
        setUp();
        registerListener();

        // Read before the first request, and every later refresh reuses this value. Hashtable
        // rejects null values, so a missing extra makes the put in requestListOrganization throw a
        // NullPointerException.
        userId = getIntent().getStringExtra("EXTRA_USER_ID");

        requestListOrganization();
    }

    private void findViews(){
        listView = (PullToRefreshListView)findViewById(R.id.lvDiscover);
        addListHeader(listView);
    }

    private void setUp(){
        setTitle("相关商户");
    }

    private void registerListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent's own adapter, so position is resolved against
                // the same adapter that the list view indexes its rows by.
                UserInfo.OrganizationArea.Organization organization =
                        (UserInfo.OrganizationArea.Organization) parent.getAdapter().getItem(position);
                Intent intent = new Intent(RelatedBusinessActivity.this,UserCenterActivity.class);
                intent.putExtra("EXTRA_USER_ID",organization.userID);
                intent.putExtra("EXTRA_KEY_STRING","");
                startActivity(intent);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the whole list with no paging, so each refresh replaces what is
                // shown.
                requestListOrganization();
            }
        });
    }

    private void requestListOrganization(){
        showLoading();

        Hashtable<String, String> parameters = new Hashtable<String,String>();
        parameters.put("UserID", userId);

        final WeakReference<RelatedBusinessActivity> weakThis = new WeakReference<RelatedBusinessActivity>(this);
        APIManager.getInstance(RelatedBusinessActivity.this).listOrganization(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        RelatedBusinessActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            // Called on failure too, otherwise the pull indicator would keep
                            // spinning.
                            listView.onRefreshComplete();
                        }
                    }
                },
                new Response.Listener<UserInfo.OrganizationArea>() {
                    @Override
                    public void onResponse(UserInfo.OrganizationArea response) {
                        RelatedBusinessActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            if (response != null && !weakActivity.hasError(response,true)) {
                                // A null list leaves the current adapter and its rows in place;
                                // otherwise a brand-new adapter replaces the old one rather than
                                // updating it.
                                if (response.organizationList != null) {
                                    adapter = new RelatedBusinessAdapter(weakActivity, response.organizationList);
                                    listView.setAdapter(adapter);
                                }
                            }
                            // Ends the refresh after any response, whether or not a list was
                            // shown.
                            listView.onRefreshComplete();
                        }
                    }
                });
    }
}
