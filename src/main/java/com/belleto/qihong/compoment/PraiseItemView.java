/*
 * Shows one user who praised something as an avatar and a nickname, filled by setData from a User;
 * a null user leaves the row unchanged.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class PraiseItemView extends LinearLayout {
    private ImageView ivHeader;
    private TextView tvName;

    public PraiseItemView(Context context) {
        super(context);
        initView();
    }

    public PraiseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as root, so ivHead and tvName are found inside the attached layout.
        View view = inflater.inflate(R.layout.view_praise_item, this);
        findViews(view);
    }

    private void findViews(View view) {
        ivHeader = (ImageView) view.findViewById(R.id.ivHead);
        tvName = (TextView) view.findViewById(R.id.tvName);
    }

    public void setData(User user) {
        if (user != null) {
            // An empty or null picture URL shows the bundled header image directly, and a remote
            // load uses the same image while loading and on failure, so each call resets the
            // avatar.
            if (!TextUtils.isEmpty(user.userPic)) {
                Picasso.with(getContext()).
                        load(user.userPic).
                        placeholder(R.drawable.header).
                        error(R.drawable.header).
                        into(ivHeader);
            } else {
                Picasso.with(getContext()).load(R.drawable.header).into(ivHeader);
            }

            tvName.setText(StringUtil.null2EmptyString(user.nickname));
        }
    }

}
