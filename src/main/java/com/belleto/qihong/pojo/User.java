/*
 * A user summary read by Gson; UserPic and UserPicURL are separate keys held in separate fields,
 * and RecordID or RecipeID link the user to a record or recipe.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class User extends BaseModel {
    @SerializedName("UserPic")
    public String userPic;

    @SerializedName("Nickname")
    public String nickname;

    @SerializedName("AdditionInfo")
    public String additionInfo;

    @SerializedName("UserID")
    public String userID;

    @SerializedName("UserPicURL")
    public String userPicUrl;

    @SerializedName("RecordID")
    public String recordID;

    @SerializedName("RecipeID")
    public String recipeID;
}
