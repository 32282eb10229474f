package com.belleto.qihong.pojo;

public class Keyword { // 标签化关键字

	public String type; // 0,话题 1,标签 2,关键字 3,@

	public String name;

	public String id; // 用户类型id用1表示，BusinessUserID用2表示
}
