/*
 * Wraps the list of Moment entries found under the "CircleList" key.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CircleList extends BaseModel {

	@SerializedName("CircleList")
	public ArrayList<Moment> circleList;
}
