/*
 * Shows recipe categories: setData hands over the loaded category list, and each position becomes
 * a RecipeItemView filled by setRecipeCategory. The same row view also serves the album and
 * recommend adapters.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeItemView;
import com.belleto.qihong.pojo.RecipeCategory;

import java.util.List;

/**
 * 美味食材分类Adapter
 * @Title: RecipeAdapter.java
 */
public class RecipeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setData is first called; getCount then reports no rows.
     */
    private List<RecipeCategory> categoryList;

    public RecipeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference; the categories come in one request.
     */
    public void setData(List<RecipeCategory> list) {
        this.categoryList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled; a reused RecipeItemView is only refilled with the new category.
        RecipeItemView item = (RecipeItemView) convertView;
        if (convertView == null) {
            item = new RecipeItemView(context);
        }

        item.setRecipeCategory(categoryList.get(position));

        return item;
    }
}
