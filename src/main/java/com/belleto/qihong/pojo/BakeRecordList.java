/*
 * Gson-mapped reply wrapping the "RecordList" array of baking records.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 烘焙记录列表 ，包含日期标题
public class BakeRecordList extends BaseModel {

	@SerializedName("RecordList")
	public ArrayList<BakeRecord> recordList;
}
