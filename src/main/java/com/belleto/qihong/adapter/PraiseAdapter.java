/*
 * Backs the list of users who liked something: rows are PraiseItemView bound with setData, and
 * addData extends the caller's list with later pages. PersonAdapter reuses this class unchanged
 * for the contact list.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.PraiseItemView;
import com.belleto.qihong.pojo.User;

import java.util.ArrayList;

/**
 * 点赞用户列表Adapter
 * @Title: PraiseAdapter.java
 */
public class PraiseAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<User> userList;

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public PraiseAdapter(Context context, ArrayList<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    /**
     * Adds the rows of a further page after those shown.
     */
    public void addData(ArrayList<User> list) {
        // Needs a non-null list from the constructor; the page lands in the caller's list object,
        // which the caller therefore sees grow.
        userList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A handed-back row is refilled in place; only a missing row is built new.
        PraiseItemView itemView = (PraiseItemView) convertView;
        if (convertView == null) {
            itemView = new PraiseItemView(context);
        }

        itemView.setData(userList.get(position));

        return itemView;
    }
}
