/*
 * Wraps a single Moment read from the "CirclDetail" key.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class CirclDetail extends BaseModel {// 获取某一条圈子动态内容

	@SerializedName("CirclDetail")
	public Moment moment;
}
