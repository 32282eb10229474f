/*
 * Users read from the JSON key "list", null when that key is absent.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserInfoList extends BaseModel {
    @SerializedName("list")
    public ArrayList<User> userList;
}
