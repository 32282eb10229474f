package com.belleto.qihong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belleto.qihong.compoment.RecipeDetailLandItem;
import com.belleto.qihong.pojo.RecipeDetail;

import java.util.List;

/**
 * 横屏配方步骤Adapter: one RecipeDetailLandItem page per step area.
 * @Title: RecipeDetailLandAdapter.java
 */
public class RecipeDetailLandAdapter extends PagerAdapter {

    private Context context;
    private List<RecipeDetail.StepArea> stepAreas;

    public RecipeDetailLandAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the steps by reference. A null list shows no pages.
     */
    public void setData(List<RecipeDetail.StepArea> list) {
        this.stepAreas = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stepAreas == null ? 0 : stepAreas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // New data rebuilds every page instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecipeDetailLandItem item = new RecipeDetailLandItem(context);
        item.setData(stepAreas.get(position), position);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
