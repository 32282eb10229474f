/*
 * One picture of a moment: a URL under "picURL" and a second URL under "picURL2".
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Image extends BaseModel {// 圈子动态

	@SerializedName("picURL")
	public String picurl;

	@SerializedName("picURL2")
	public String picURL2;
}
