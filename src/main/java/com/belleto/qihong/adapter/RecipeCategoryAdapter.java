/*
 * Backs a recipe category list with RecipeListItemView rows. setData appends each batch to an
 * internal list and removeData empties it and sets it to null; both redraw. getView binds the
 * recipe at each position.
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
 * 分类列表Adapter
 * @Title: RecipeCategoryAdapter.java
 *
 */
public class RecipeCategoryAdapter extends BaseAdapter {

    private List<Recipe> recipeList;
    private Context context;

    public RecipeCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Recipe> list){
        if(recipeList == null)
            recipeList = new ArrayList<Recipe>();
        // Appends: two pages of 15 recipes give 30 rows, so call removeData before loading a
        // different category.
        recipeList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void removeData(){
        if(recipeList != null){
            recipeList.clear();
            // After this getCount returns 0, and the next setData creates a new list.
            recipeList = null;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipeList == null ? 0 : recipeList.size();
    }

    @Override
    public Object getItem(int position) {
        return recipeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is cast only when one is recycled; otherwise a new row is created.
        RecipeListItemView item;
        if (convertView == null){
            item = new RecipeListItemView(context);
        }else {
            item = (RecipeListItemView)convertView;
        }

        Recipe recipe = recipeList.get(position);
        item.setRecipe(recipe);
        return item;
    }
}
