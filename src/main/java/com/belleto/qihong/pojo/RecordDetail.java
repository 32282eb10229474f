/*
 * A record's detail page as Gson reads it: a BakeRecord title, a list of dated entries and a
 * closing Record summary.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecordDetail extends BaseModel {

    /**
     * One dated entry: the business user it names, its text and a single picture URL, all as plain
     * strings.
     */
    public static class RecordArea extends BaseModel {
        @SerializedName("RecordDate")
        public String recordDate;

        @SerializedName("BusinessUserID")
        public String businessUserId;

        @SerializedName("BusinessUserName")
        public String businessUserName;

        @SerializedName("RecordText")
        public String recordText;

        @SerializedName("RecordPic")
        public String recordPic;
    }


    @SerializedName("TitleArea")
    public BakeRecord titleArea;

    @SerializedName("RecordArea")
    public ArrayList<RecordArea> recordList;

    @SerializedName("FinishArea")
    public Record finishArea;
}
