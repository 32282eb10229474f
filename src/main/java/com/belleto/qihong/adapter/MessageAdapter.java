/*
 * Lists notifications in MessageItemView rows. The list is created in the constructor and never
 * replaced: setData appends each batch, removeData clears it in place, and both redraw. getView
 * shows a logo only on the first two rows.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.MessageItemView;
import com.belleto.qihong.pojo.NotificationList;

import java.util.ArrayList;
import java.util.List;

/**
 *@Title: MessageAdapter.java
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotificationList.Notification> notificationList;

    public MessageAdapter(Context context) {
        this.context = context;
        // Created here so setData can always append; removeData clears it without setting it to
        // null.
        notificationList = new ArrayList<NotificationList.Notification>();
    }

    public void setData(List<NotificationList.Notification> list){
        // Batches accumulate: 20 notifications, then another 20, give 40 rows.
        notificationList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void removeData(){
        if (notificationList != null){
            notificationList.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notificationList != null ? notificationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemView itemView = (MessageItemView)convertView;
        if(convertView == null){
            itemView = new MessageItemView(context);
        }

        // Only positions 0 and 1 show the logo. Every other position calls isShowLogo(false),
        // including recycled rows that showed it earlier.
        if (position == 0 || position == 1){
            itemView.isShowLogo(true);
        } else {
            itemView.isShowLogo(false);
        }

        NotificationList.Notification notification = notificationList.get(position);
        itemView.setData(notification);

        return itemView;
    }
}
