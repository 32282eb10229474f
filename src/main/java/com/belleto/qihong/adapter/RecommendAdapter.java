/*
 * Shows home-page recommendations as RecipeItemView rows filled by setRecommend; setData swaps in
 * the list each time the home data loads.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeItemView;
import com.belleto.qihong.pojo.Recommend;

import java.util.ArrayList;

/**
 * 首页推荐列表Adapter
 * @Title: RecommendAdapter.java
 */
public class RecommendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null before the first setData; getCount reports no rows then, so getItem and getView are not
     * asked.
     */
    private ArrayList<Recommend> recommendList;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference; the home data always comes as one whole first page.
     */
    public void setData(ArrayList<Recommend> list) {
        // No copy is made, so later changes to the passed list need another setData or a
        // notifyDataSetChanged call to show.
        this.recommendList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A handed-back row is refilled; a new one is built only when none is given.
        RecipeItemView item = (RecipeItemView) convertView;
        if (convertView == null) {
            item = new RecipeItemView(context);
        }

        item.setRecommend(recommendList.get(position));

        return item;
    }
}
