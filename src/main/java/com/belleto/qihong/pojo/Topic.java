/*
 * A topic read by Gson from the lowercase keys "name" and "type", both kept as text.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 话题
 */
public class Topic extends BaseModel {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;
}
