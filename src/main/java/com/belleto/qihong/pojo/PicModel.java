/*
 * Holds one recipe picture URL, bound to the "PicURL" key.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class PicModel extends BaseModel {// 配方图像信息

	@SerializedName("PicURL")
	public String picURL;
}
