/*
 * Backs the reply list of a circle post: the list passed in is shown as CircleReplyItemView rows,
 * and addData grows that same list page by page and refreshes the rows.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.CircleReplyItemView;
import com.belleto.qihong.pojo.Message;

import java.util.ArrayList;

/**
 * 圈子详情评论列表Adapter
 * @Title: CircleReplyAdapter.java
 */
public class CircleReplyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Message> messageList;

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public CircleReplyAdapter(Context context, ArrayList<Message> messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    /**
     * Adds the rows of a further page after those shown.
     */
    public void addData(ArrayList<Message> list) {
        // Needs a non-null list from the constructor; the new page goes into the caller's own list
        // object, so the caller sees the added replies too.
        messageList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a handed-back view is refilled with setData rather than rebuilt.
        CircleReplyItemView itemView = (CircleReplyItemView) convertView;
        if (convertView == null) {
            itemView = new CircleReplyItemView(context);
        }

        itemView.setData(messageList.get(position));

        return itemView;
    }
}
