/*
 * Feeds a list of record areas to a list view, one BakingDetailView per area. setData swaps in the
 * caller's list and asks the view to redraw, and getView reuses a recycled row when one is given
 * before binding the area at that position.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.BakingDetailView;
import com.belleto.qihong.pojo.RecordDetail;

import java.util.ArrayList;

/**
 * 烘焙记录详情页adapter
 * @Title: BakingDetailAdapter.java
 */
public class BakingDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RecordDetail.RecordArea> recordAreas;

    public BakingDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<RecordDetail.RecordArea> recordAreas) {
        if (this.recordAreas == null) {
            this.recordAreas = new ArrayList<RecordDetail.RecordArea>();
        }
        // The caller's list itself is kept, replacing the empty list made just above, so later
        // changes to that list appear after the next redraw; passing null gives zero rows.
        this.recordAreas = recordAreas;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recordAreas != null ? recordAreas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns an empty string for every position, so a row's area is only reachable through
        // the list given to setData.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casting a null convertView yields null without error, and the null check below then
        // replaces it with a new view.
        BakingDetailView detail = (BakingDetailView)convertView;
        if (convertView == null) {
            detail = new BakingDetailView(context);
        }

        detail.setData(recordAreas.get(position));

        return detail;
    }
}
