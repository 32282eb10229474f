/*
 * Wraps forwarded-moment messages under the lowercase key "messagelist".
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageList extends BaseModel {

	@SerializedName("messagelist")
	public ArrayList<Message> messageList;
}
