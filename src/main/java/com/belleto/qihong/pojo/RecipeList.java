/*
 * A named group of recipes read by Gson: the list's title and its Recipe entries in JSON order.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecipeList extends BaseModel {
    @SerializedName("RecipeListName")
    public String recipeListName;

    @SerializedName("RecipeList")
    public ArrayList<Recipe> recipeList;
}
