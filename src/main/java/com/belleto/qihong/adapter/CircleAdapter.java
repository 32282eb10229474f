/*
 * Backs the moments feed. setData appends each batch of moments to an internal list, and
 * removeData empties it and sets it to null. getView binds each moment to a recycled or new
 * CircleItemView after clearing the view's tags.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.CircleItemView;
import com.belleto.qihong.pojo.Moment;

import java.util.ArrayList;

/**
 *动态Adapter
 *@Title: CircleAdapter.java
 */
public class CircleAdapter extends BaseAdapter {

    private ArrayList<Moment> momentList;
    private Context context;

    public CircleAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Moment> list){
        if (this.momentList == null){
            this.momentList = new ArrayList<Moment>();
        }
        // Batches accumulate: a first page of 10 and a second of 10 give 20 rows.
        this.momentList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * 删除数据
     */
    public void removeData(){
        if (momentList != null){
            momentList.clear();
            // Once the list is null, getCount returns 0 and the next setData builds a new list.
            momentList = null;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return momentList == null ? 0 : momentList.size();
    }

    @Override
    public Object getItem(int position) {
        return momentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleItemView itemView = (CircleItemView)convertView;
        if(convertView == null){
            itemView = new CircleItemView(context);
        }

        // Called on every bind, including recycled rows that already showed another moment, before
        // the new moment is set.
        itemView.clearAllTag();
        itemView.setData(momentList.get(position));

        return itemView;
    }
}
