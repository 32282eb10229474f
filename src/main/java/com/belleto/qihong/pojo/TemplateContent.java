/*
 * Share content read by Gson: a title, thumbnail and long picture URLs, a page URL and text;
 * RecipeDetail uses it for its share area.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class TemplateContent extends BaseModel {
    @SerializedName("Title")
    public String title;

    @SerializedName("ThumbPicURL")
    public String thumbPicURL;

    @SerializedName("LongPicURL")
    public String longPicURL;

    @SerializedName("PageURL")
    public String pageUrl;

    @SerializedName("ThumbPicURL2")
    public String thumbPicURL2;

    @SerializedName("Content")
    public String content;
}
