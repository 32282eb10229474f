/*
 * Holds shared text, which Gson binds to the JSON key "content".
 */
package com.belleto.qihong.pojo;

public class Barking extends BaseModel {// 分享内容数据模型

	public String content;
}
