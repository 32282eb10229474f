/*
 * Builds the top of the baking edit screen. It inflates its header layout into itself, keeps the
 * background picture, avatar, name, title and start-date views, and setData copies a BakeRecord
 * into them. Each image is loaded with Picasso only when its URL is present. The title's "#我#"
 * token always gets "我" as its replacement, whichever user owns the record.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class BakingEditHeaderView extends RelativeLayout {
    /**
     * Shows the record picture; it is found under the ivIcon id.
     */
    private ImageView ivBg;
    private UserRoundImageView ivUserHead;
    private TextView tvUsername;
    private AutoScrollTextView kwtvBakingRecord;
    private TextView tvBakingTime;

    public BakingEditHeaderView(Context context) {
        super(context);
        initView();
    }

    public BakingEditHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.view_baking_edit_header, this);
        findViews(parent);
    }

    private void findViews(View content) {
        ivBg = (ImageView) content.findViewById(R.id.ivIcon);
        ivUserHead = (UserRoundImageView) content.findViewById(R.id.ivUserHead);
        tvUsername = (TextView) content.findViewById(R.id.tvUsername);
        kwtvBakingRecord = (AutoScrollTextView) content.findViewById(R.id.kwtvBakingRecord);
        tvBakingTime = (TextView) content.findViewById(R.id.tvBakingTime);
    }

    /**
     * Sets this layout's own background from a drawable resource, separately from the record
     * picture shown in ivBg.
     */
    public void setHeaderBackground(int id) {
        setBackgroundResource(id);
    }

    public void setData(BakeRecord bakeRecord) {
        if (bakeRecord == null) {
            return;
        }


        // With no avatar URL, the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(bakeRecord.userPic)) {
            Picasso.with(getContext()).load(bakeRecord.userPic).into(ivUserHead);
        }

        String recordUri = bakeRecord.recordPicURL;
        if (!TextUtils.isEmpty(recordUri)) {
            // Picasso shows the default image while loading and again if the load fails.
            Picasso.with(getContext())
                    .load(recordUri)
                    .placeholder(R.drawable.defaultimage)
                    .error(R.drawable.defaultimage)
                    .into(ivBg);
        }

        // The nickname and start date pass through StringUtil.null2EmptyString before display.
        tvUsername.setText(StringUtil.null2EmptyString(bakeRecord.nickname));
        kwtvBakingRecord.setText(StringUtil.replaceString("#我#", "我", bakeRecord.recordTitle));
        tvBakingTime.setText(StringUtil.null2EmptyString(bakeRecord.recordStartDate));
    }
}
