/*
 * Lists recipe steps. Each row is a RecipeDetailItem filled from one RecipeDetail.StepArea and its
 * position, with tags cleared before the data is set and the image hidden after. The row count
 * follows the list given at construction, and is zero when that list is null.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeDetailItem;
import com.belleto.qihong.pojo.RecipeDetail;

import java.util.List;

public class VideoRecipeDetailAdapter extends BaseAdapter {
    public Context context;

    public List<RecipeDetail.StepArea> stepAreas;


    public VideoRecipeDetailAdapter(Context context, List<RecipeDetail.StepArea> stepAreas) {
        this.context = context;
        this.stepAreas = stepAreas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stepAreas == null ? 0 : stepAreas.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeDetailItem recipeDetailItem = (RecipeDetailItem) convertView;
        if (recipeDetailItem == null) {
            recipeDetailItem = new RecipeDetailItem(context);
        }
        // Removes tags left over from the step a recycled row showed before, so the new step's
        // data starts from a clean row.
        recipeDetailItem.clearTagTextView();
        RecipeDetail.StepArea stepArea = stepAreas.get(position);
        recipeDetailItem.setData(stepArea, position);
        // Called after setData so that hiding the image is the last step for every row.
        recipeDetailItem.hideImage();
        return recipeDetailItem;
    }
}
