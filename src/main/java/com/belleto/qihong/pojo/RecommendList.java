/*
 * One recommendation post as Gson reads it: the poster's picture and nickname, a creation date and
 * text kept as sent, an album with two picture URLs, and three lists that can carry recipes,
 * lessons or bake records. Each list is null rather than empty when its key is missing.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecommendList extends BaseModel {
    @SerializedName("UserPicURL")
    public String userPicURL;

    @SerializedName("Nickname")
    public String nickname;

    @SerializedName("CreatedDate")
    public String createdDate;

    @SerializedName("Content")
    public String content;

    @SerializedName("AlbumName")
    public String albumName;

    @SerializedName("AlbumPicURL")
    public String albumPicURL;

    @SerializedName("AlbumPicURL2")
    public String albumPicURL2;

    @SerializedName("RecipeList")
    public ArrayList<Recipe> recipeList;

    @SerializedName("LessonList")
    public ArrayList<Lesson> lessonList;

    @SerializedName("RecordList")
    public ArrayList<BakeRecord> recordList;
}
