/*
 * Shows the user's notifications in a pull-to-refresh list, loading them a page at a time from
 * APIManager.listNotification and deleting them through APIManager.clearNotification. Paging state
 * lives in pageContinue, which is sent as the "Continue" parameter: "0" asks for a fresh first
 * page and "1" asks for the next page on pull-up. newsIDList holds the IDs passed to the clear
 * call; a long press fills it with one ID and asks for confirmation, while the right label empties
 * it before calling. After a successful clear, and on every onResume, the first page is reloaded.
 * Whether the adapter ends up empty decides if the right label or the no-data tip is shown.
 */
package com.belleto.qihong.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.circle.CircleDetailActivity;
import com.belleto.qihong.adapter.MessageAdapter;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.NotificationID;
import com.belleto.qihong.pojo.NotificationList;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    /**
     * Sent as "Continue" by callNotificationAPI. Pull-down, a successful clear and onResume set it
     * to "0"; pull-up sets it to "1". The response handler also reads it to decide whether to drop
     * the rows already shown.
     */
    private String pageContinue = "0";
    /**
     * IDs handed to clearNotification; each clear path rebuilds it first, so an earlier selection
     * is not resent.
     */
    private ArrayList<NotificationID.NewsIDClass> newsIDList = new ArrayList<>();

    /**
     * Network callbacks get the activity through this reference and do nothing when it returns
     * null.
     */
    final WeakReference<MessageActivity> weakThis = new WeakReference<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baking_record);
        findViews();
        setUp();
        // The first load does not start here: onResume runs after onCreate and calls
        // callNotificationAPI.
        registerListener();
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lvBarking);
        addListHeader(listView);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    private void setUp() {
        setTitle("消息");
    }

    private void registerListener() {
        // 设置清空通知按钮监听
        setRightLabel("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's clear sends an empty ID list, while the long-press path sends
                // exactly one ID.
                newsIDList.clear();
                callClearNotificationAPI();
            }
        });
        // 设置长按删除响应
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through parent's adapter, so the position is resolved by the
                // same adapter the ListView uses, which includes the header added in findViews.
                NotificationList.Notification notification = (NotificationList.Notification) parent.getAdapter().getItem(position);
                NotificationID.NewsIDClass newsIDClass = new NotificationID.NewsIDClass();
                newsIDClass.newsId = notification.newsID;
                if (newsIDList != null && newsIDList.size() > 0) {
                    newsIDList.clear();
                }
                // After this the list holds only this notification's ID, which the confirm button
                // passes to callClearNotificationAPI.
                newsIDList.add(newsIDClass);
                showDeleteDialog();
                return true;
            }
        });
        // 设置列表项目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationList.Notification notification = (NotificationList.Notification) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MessageActivity.this, CircleDetailActivity.class);
                // CircleDetailActivity receives the moment ID and the sender's user ID as extras.
                intent.putExtra("EXTRA_MOMENT_ID", notification.momentID);
                intent.putExtra("EXTRA_USER_ID", notification.fromUserID);
                startActivity(intent);
            }
        });
        // 列表刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to the first page and empties the adapter before the
                // request, so old rows do not stay visible.
                pageContinue = "0";
                if (adapter != null) {
                    adapter.removeData();
                }
                callNotificationAPI();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 翻页
                pageContinue = "1";
                // Pull-up keeps the current rows and requests the following page with "1".
                callNotificationAPI();
            }
        });
    }

    /**
     * 显示删除通知对话框
     */
    private void showDeleteDialog() {
        // Only the confirm button triggers the clear. Cancel just closes the dialog and leaves the
        // ID in newsIDList until the next long press or the clear label replaces it.
        DialogUtil.showConfirm(this, null, "确定要删除吗？\n", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callClearNotificationAPI();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
    }

    /**
     * 清除通知
     */
    private void callClearNotificationAPI() {
        showLoading(false);
        APIManager.getInstance(MessageActivity.this).clearNotification(newsIDList, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageActivity act = weakThis.get();
                if(act != null) {
                    act.hideLoading();
                    act.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                MessageActivity act = weakThis.get();
                if(act != null) {
                    act.hideLoading();
                    if(response != null){
                        // Only when hasError reports no problem are the rows dropped and the first
                        // page reloaded, so the list then shows what the server still returns.
                        if(!act.hasError(response, true)){
                            ToastUtil.show(act, "清除成功");

                            if (adapter != null) {
                                adapter.removeData();
                            }
                            pageContinue = "0";
                            callNotificationAPI();
                        }
                    }
                }
            }
        });
    }

    private void callNotificationAPI() {
        if (adapter.getCount() == 0) {
            showLoading(false);
        } else {
            hideLoading();
        }
        showLoading(false);

        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("Continue", pageContinue);

        APIManager.getInstance(MessageActivity.this).listNotification(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MessageActivity act = weakThis.get();
                if(act != null) {
                    act.hideLoading();
                    act.showException(error);
                    // The pull-to-refresh spinner is stopped on failure too; otherwise the list
                    // would stay in its refreshing state.
                    listView.onRefreshComplete();
                }
            }
        }, new Response.Listener<NotificationList>() {
            @Override
            public void onResponse(NotificationList response) {
                MessageActivity act = weakThis.get();
                if(act != null) {
                    act.hideLoading();
                    if (act.hasError(response, true)){
                        act.listView.onRefreshComplete();
                    } else {
                        if(response.newslist != null){
                            List<NotificationList.Notification> list = response.newslist;
                            if (act.adapter != null && list != null) {
                                // 非滚动翻页,清空后添加
                                if (pageContinue.equals("0") && adapter.getCount() != 0) {
                                    adapter.removeData();
                                }
                                act.adapter.setData(list);
                            }
                        }

                        // This runs even when newslist is null, so the view matches the adapter
                        // after any earlier removals.
                        act.adapter.notifyDataSetChanged();
                        act.listView.onRefreshComplete();
                        // On an empty result the no-data tip is shown and the clear label is
                        // hidden, so a clear cannot be requested on an empty list.
                        if (act.adapter.getCount() == 0) {
                            act.showNoDataTips();
                            // 隐藏删除按钮
                            MessageActivity.this.hideRightLable();
                        } else {
                            act.hideNoData();
                            // 显示删除按钮
                            act.showRightLabel();

                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on every return to the screen.
        pageContinue = "0";
        callNotificationAPI();
    }
}
