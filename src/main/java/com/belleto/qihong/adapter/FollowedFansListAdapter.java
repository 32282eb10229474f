/*
 * Shows users as rows from a list passed in by the caller. Each row is inflated once from
 * view_followed_item, its views are kept in a ViewHolder stored as the row's tag, and each bind
 * sets avatar, nickname and additional info, with empty text for null fields.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 关注列表/粉丝列表Adapter: avatar, nickname and the user's additional info per row.
 * @Title: FollowedFansListAdapter.java
 */
public class FollowedFansListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<User> userList;

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public FollowedFansListAdapter(Context context, ArrayList<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with attach set to false lets the list add the row itself; the holder saved as
        // tag spares the lookups when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_followed_item, parent, false);
            holder = new ViewHolder();
            holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = userList.get(position);
        // The list answers may carry the picture under either key; UserPic is tried first.
        String picUrl = !TextUtils.isEmpty(user.userPic) ? user.userPic : user.userPicUrl;
        if (!TextUtils.isEmpty(picUrl)) {
            Picasso.with(context)
                    .load(picUrl)
                    .placeholder(R.drawable.header)
                    .error(R.drawable.header)
                    .into(holder.ivHeader);
        } else {
            // Going through Picasso here also replaces a pending load from the row's earlier user,
            // so a recycled row does not keep the old avatar.
            Picasso.with(context).load(R.drawable.header).into(holder.ivHeader);
        }
        holder.tvName.setText(StringUtil.null2EmptyString(user.nickname));
        holder.tvInfo.setText(StringUtil.null2EmptyString(user.additionInfo));

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivHeader;
        TextView tvName;
        TextView tvInfo;
    }
}
