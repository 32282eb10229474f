/*
 * A page of replies read by Gson: the reply total as text plus the replies in JSON order, null
 * when absent.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplyList extends BaseModel {
    @SerializedName("ReplySum")
    public String replySum;

    @SerializedName("ReplyList")
    public List<Reply> replyList;

    /**
     * Each reply carries its author's id, nickname and picture URL together with the text and
     * date.
     */
    public static class Reply extends BaseModel {
        @SerializedName("ReplyID")
        public String replyID;

        @SerializedName("UserPicURL")
        public String userPicURL;

        @SerializedName("Nickname")
        public String nickname;

        @SerializedName("ReplyContent")
        public String replyContent;

        @SerializedName("ReplyDate")
        public String replyDate;

        @SerializedName("UserID")
        public String userID;
    }
}
