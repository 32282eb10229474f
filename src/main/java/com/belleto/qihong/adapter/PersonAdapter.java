package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.PraiseItemView;
import com.belleto.qihong.pojo.User;

import java.util.ArrayList;

/**
 * 联系人列表Adapter: the users that can be mentioned, each row an avatar and a nickname.
 * @Title: PersonAdapter.java
 */
public class PersonAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<User> userList;

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public PersonAdapter(Context context, ArrayList<User> userList) {
        this.context = context;
        this.userList = userList;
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
        PraiseItemView itemView = (PraiseItemView) convertView;
        if (convertView == null) {
            itemView = new PraiseItemView(context);
        }

        itemView.setData(userList.get(position));

        return itemView;
    }
}
