/*
 * One record summary read by Gson; rank, date and review stay as the strings sent, so sorting by
 * rank needs a numeric parse first.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Record extends BaseModel {
    @SerializedName("RecordID")
    public String recordID;

    @SerializedName("RecordRank")
    public String recordRank;

    @SerializedName("RecordName")
    public String recordName;

    @SerializedName("RecordDate")
    public String recordDate;

    @SerializedName("RecordPicURL")
    public String recordPicURL;

    @SerializedName("RecordReview")
    public String recordReview;
}
