/*
 * One recommendation entry read from JSON by Gson: an id, a type kept as raw text, a title,
 * subtitle and picture URL.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Recommend extends BaseModel {
    @SerializedName("RecommendID")
    public String recommendID;

    @SerializedName("RecommendType")
    public String recommendType;

    @SerializedName("RecommendTitle")
    public String recommendTitle;

    @SerializedName("RecommendSubTitle")
    public String recommendSubTitle;

    @SerializedName("RecommendPicURL")
    public String recommendPicURL;
}
