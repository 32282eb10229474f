/*
 * Not a BaseModel. notificationIDs has no @SerializedName, so Gson reads it under its own field
 * name.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationID {

	public static class NewsIDClass {
		@SerializedName("NewsID")
		public String newsId;
	}

	public ArrayList<NewsIDClass> notificationIDs;
}
