package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 烘焙推荐
public class BakeRecommend extends BaseModel {

	// 烘焙推荐列表
	@SerializedName("list")
	public List<Recommend> recommendList;
}
