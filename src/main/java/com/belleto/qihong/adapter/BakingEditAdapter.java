/*
 * Shows record areas as BakingEditItem rows. setData stores the caller's list and redraws, and
 * getView binds the area at each position to a recycled or new item.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.BakingEditItem;
import com.belleto.qihong.pojo.RecordDetail;

import java.util.ArrayList;

/**
 * @Title: BakingEditAdapter.java
 */
public class BakingEditAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RecordDetail.RecordArea> recordAreas;

    public BakingEditAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<RecordDetail.RecordArea> recordAreas) {
        if (this.recordAreas == null){
            this.recordAreas = new ArrayList<RecordDetail.RecordArea>();
        }
        // The passed list replaces whatever was held, including the empty list made just above;
        // null makes getCount return 0.
        this.recordAreas = recordAreas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordAreas != null ? recordAreas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the area itself, or null when no list has been set.
        return recordAreas != null ? recordAreas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and setData below overwrites it with the area for the
        // new position.
        BakingEditItem item = (BakingEditItem)convertView;
        if (convertView == null){
            item = new BakingEditItem(context);
        }

        item.setData(recordAreas.get(position));
        return item;
    }
}
