/*
 * Lists related organizations taken from a user's info, one UserCenterRecipeView per organization.
 * The list is given at construction and never replaced here.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.UserCenterRecipeView;
import com.belleto.qihong.pojo.UserInfo;

import java.util.List;

/**
 * 关联商家
 * @Title: RelatedBusinessAdapter.java
 *
 */
public class RelatedBusinessAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo.OrganizationArea.Organization> organizationList;

    public RelatedBusinessAdapter(Context context, List<UserInfo.OrganizationArea.Organization> organizationList) {
        this.context = context;
        // The caller's list is held as is; the owner must call notifyDataSetChanged after changing
        // it.
        this.organizationList = organizationList;
    }

    @Override
    public int getCount() {
        return organizationList == null ? 0 : organizationList.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes the list is non-null; only positions below getCount are valid.
        return organizationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView casts to null, and the check below then creates a new view.
        UserCenterRecipeView userCenterRecipeView = (UserCenterRecipeView)convertView;
        if (convertView == null){
            userCenterRecipeView = new UserCenterRecipeView(context);
        }

        // The reused or new view is bound to the organization at this position.
        userCenterRecipeView.setOrganization(organizationList.get(position));

        return userCenterRecipeView;
    }
}
