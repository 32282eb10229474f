/*
 * Shows recipe steps, one RecipeDetailItem per step area. setData stores the caller's list and
 * redraws, and getView clears the item's tag text views before setting the step and its position.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeDetailItem;
import com.belleto.qihong.pojo.RecipeDetail;

import java.util.List;

/**
 *@Title: RecipeDetailAdapter.java
 */
public class RecipeDetailAdapter extends BaseAdapter {

    /**
     * These fields are public, so other code can read or replace them directly, with no redraw.
     */
    public List<RecipeDetail.StepArea> stepAreas;
    public Context context;

    public RecipeDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RecipeDetail.StepArea> list){
        this.stepAreas = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stepAreas == null ? 0 : stepAreas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; step areas are reached through stepAreas.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeDetailItem detailItem ;
        if(convertView == null){
            detailItem = new RecipeDetailItem(context);
        }else{
            detailItem = (RecipeDetailItem)convertView;
        }

        // Runs on every bind, whether the item is new or recycled, before the step is set.
        detailItem.clearTagTextView();

        RecipeDetail.StepArea stepArea = stepAreas.get(position);

        // The position is zero-based, so the first step is passed as 0.
        detailItem.setData(stepArea, position);

        return detailItem;
    }
}
