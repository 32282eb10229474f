/*
 * Tags read from the lowercase JSON key "tagslist", null when absent.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TagList extends BaseModel {
    @SerializedName("tagslist")
    public ArrayList<Tag> tagList;
}
