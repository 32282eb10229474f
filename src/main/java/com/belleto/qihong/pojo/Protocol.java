/*
 * Holds the URL of the registration agreement, not its text.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Protocol extends BaseModel {// 注册协议内容

	@SerializedName("AgreementURL")
	public String agreementURL;
}
