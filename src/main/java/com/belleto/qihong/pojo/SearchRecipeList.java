/*
 * Search results read by Gson: just the RecipeList array, null when the key is missing.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchRecipeList extends BaseModel {

    @SerializedName("RecipeList")
    public ArrayList<Recipe> recipeList;
}
