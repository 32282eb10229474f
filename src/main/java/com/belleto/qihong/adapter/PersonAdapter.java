package com.belleto.qihong.adapter;

import android.content.Context;

import com.belleto.qihong.pojo.User;

import java.util.ArrayList;

/**
 * 联系人列表Adapter: the users that can be mentioned; the rows are the same as the likers'.
 * @Title: PersonAdapter.java
 */
public class PersonAdapter extends PraiseAdapter {

    public PersonAdapter(Context context, ArrayList<User> userList) {
        super(context, userList);
    }
}
