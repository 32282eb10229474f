/*
 * Users read from the lowercase JSON key "userlist", null when absent.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserList extends BaseModel {
    @SerializedName("userlist")
    public ArrayList<User> userList;
}
