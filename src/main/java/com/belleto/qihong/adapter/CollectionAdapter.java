/*
 * Backs the favourite-recipes list: the adapter owns its list, setData appends each loaded page,
 * removeData empties it for a refresh, and each row is a RecipeListItemView bound to one recipe.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.RecipeListItemView;
import com.belleto.qihong.pojo.Recipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏Adapter
 * @Title: CollectionAdapter.java
 */
public class CollectionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Recipe> recipeList;

    public CollectionAdapter(Context context) {
        this.context = context;
        // Starting with an empty list lets getCount skip a null check and lets setData append from
        // the first page on.
        recipeList = new ArrayList<Recipe>();
    }

    /**
     * Appends to the recipes already shown, so pages add up. Call removeData first to start over.
     */
    public void setData(List<Recipe> list) {
        // addAll copies the page's elements into the adapter's own list, so later changes to the
        // passed list are not shown.
        recipeList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void removeData() {
        recipeList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipeList.size();
    }

    @Override
    public Object getItem(int position) {
        return recipeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeListItemView item = (RecipeListItemView) convertView;
        if (convertView == null) {
            item = new RecipeListItemView(context);
        }

        item.setRecipe(recipeList.get(position));

        return item;
    }
}
