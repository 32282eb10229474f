/*
 * Gson fills one recipe category from JSON, binding each field to its RTC-prefixed key; any key
 * absent from the payload leaves that field null.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 食谱分类
 */
public class RecipeCategory extends BaseModel {

    @SerializedName("RTCategoryID")
    public String  rtCategoryID;

    @SerializedName("RTCName")
    public String  rtcName;

    @SerializedName("RTCSubTitle")
    public String rtcSubTitle;

    @SerializedName("RTCPicURL")
    public String rtcPicURL;

    @SerializedName("RTCPicURL2")
    public String rtcPicURL2;
}
