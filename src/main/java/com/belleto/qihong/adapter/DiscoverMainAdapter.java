/*
 * Lists nearby merchants: pages are appended through setData and cleared with removeData, each row
 * is inflated once from view_discover and reused through a ViewHolder, and tapping a row opens
 * UserCenterActivity for that merchant. Each row shows picture, name, additional info and
 * distance, with empty text for any null field.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.pojo.OrganizationList;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-附近商家列表Adapter
 * @Title: DiscoverMainAdapter.java
 */
public class DiscoverMainAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrganizationList.Merchant> merchantList;

    public DiscoverMainAdapter(Context context) {
        this.context = context;
        merchantList = new ArrayList<OrganizationList.Merchant>();
    }

    /**
     * Appends to what is already shown, so a pull-up adds the next page. Call removeData first to
     * start over.
     */
    public void setData(List<OrganizationList.Merchant> list) {
        merchantList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void removeData() {
        merchantList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return merchantList.size();
    }

    @Override
    public Object getItem(int position) {
        return merchantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row inflates the layout against the parent without attaching it, since
        // the list attaches rows itself, and caches the four child views in the tag; later uses
        // read them back from the tag instead of calling findViewById on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_discover, parent, false);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // final so the click listener below can read the merchant bound at this moment.
        final OrganizationList.Merchant merchant = merchantList.get(position);
        if (!TextUtils.isEmpty(merchant.UserPicURL)) {
            Picasso.with(context)
                    .load(merchant.UserPicURL)
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .into(holder.ivImage);
        } else {
            // Loading the default picture through Picasso, rather than setting it directly, also
            // replaces any picture request still attached to a recycled ImageView, so an earlier
            // merchant's picture does not appear later.
            Picasso.with(context).load(R.drawable.ic_default).into(holder.ivImage);
        }
        holder.tvName.setText(StringUtil.null2EmptyString(merchant.userName));
        holder.tvLabel.setText(StringUtil.null2EmptyString(merchant.additionInfo));
        holder.tvDistance.setText(StringUtil.null2EmptyString(merchant.distance));
        // 点击商家打开它的用户中心(商户信息)
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserCenterActivity.class);
                // The user center receives the merchant's id and an empty key string.
                intent.putExtra("EXTRA_USER_ID", merchant.userID);
                intent.putExtra("EXTRA_KEY_STRING", "");
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvLabel;
        TextView tvDistance;
    }
}
