/*
 * Shows mould areas in ToolItemView items. setData replaces the held list with the caller's and
 * redraws, and getView binds the area at each position.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.ToolItemView;
import com.belleto.qihong.pojo.RecipeDetail;

import java.util.List;

/**
 *辅材图片显示
 *@Title: MouldAdapter.java
 */
public class MouldAdapter extends BaseAdapter {

    private List<RecipeDetail.MouldArea> mouldList;
    private Context context;

    public MouldAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RecipeDetail.MouldArea> list){
        // Replaces rather than appends; null gives zero items.
        this.mouldList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mouldList == null ? 0 : mouldList.size();
    }

    @Override
    public Object getItem(int position) {
        return mouldList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolItemView item = (ToolItemView)convertView;
        if (convertView == null){
            item = new ToolItemView(context);
        }

        RecipeDetail.MouldArea mouldArea = mouldList.get(position);
        // The second argument is always null from this adapter.
        item.setMouldArea(mouldArea, null);

        return item;
    }
}
