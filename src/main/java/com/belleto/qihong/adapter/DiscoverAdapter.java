/*
 * Shows bake records from a list given at construction, one DiscoverItemView per record. The
 * adapter has no setter and keeps the caller's list, so the owner changes that list and calls
 * notifyDataSetChanged to update the rows.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.DiscoverItemView;
import com.belleto.qihong.pojo.BakeRecord;

import java.util.ArrayList;

/**
 *烘焙发现Adapter
 * @Title: DiscoverAdapter.java
 */
public class DiscoverAdapter extends BaseAdapter {

    private final ArrayList<BakeRecord> bakeRecordList; //烘焙发现中的数组
    private Context context;

    public DiscoverAdapter(Context context, ArrayList<BakeRecord> bakeRecordList) {
        this.context = context;
        // The reference is final, but the list's contents can still change from outside.
        this.bakeRecordList = bakeRecordList;
    }

    @Override
    public int getCount() {
        return bakeRecordList == null ? 0 : bakeRecordList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, and getItem below returns null, so rows are reached through the
        // list itself.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoverItemView item = (DiscoverItemView)convertView;
        if (convertView == null){
            item = new DiscoverItemView(context);
        }

        // getCount bounds position to the list size, so this get stays in range while the list is
        // unchanged between calls.
        BakeRecord bakeRecord = bakeRecordList.get(position);
        item.setBakeRecord(bakeRecord);

        return item;
    }


}
