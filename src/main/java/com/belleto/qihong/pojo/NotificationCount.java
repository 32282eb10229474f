/*
 * Holds the notification count as a string under "count".
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class NotificationCount extends BaseModel {

	@SerializedName("count")
	public String count;

}
