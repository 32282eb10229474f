/*
 * Fills a bake-record row with a picture, a title, a date and a star rating, and makes the row
 * open the record's detail screen. setRecord does both, so a row without a record bound has no tap
 * handling.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * @description 用户中心烘焙记录
 */
public class UserCenterRecordView extends RelativeLayout {

    private ImageView ivPic;
    private AutoScrollTextView tvRecipeName;
    private TextView tvTime;
    private RatingBar rbComment;

    public UserCenterRecordView(Context context) {
        super(context);
        initView();
    }

    public UserCenterRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_user_center_record_item, this);
        ivPic = (ImageView) v.findViewById(R.id.ivPic);
        tvRecipeName = (AutoScrollTextView) v.findViewById(R.id.tvRecipeName);
        tvTime = (TextView) v.findViewById(R.id.tvTime);
        rbComment = (RatingBar) v.findViewById(R.id.rbComment);
    }

    public void setRecord(final BakeRecord bakeRecord){
        if (bakeRecord != null){
            if (!TextUtils.isEmpty(bakeRecord.recordPicURL)){
                Picasso.with(getContext()).load(bakeRecord.recordPicURL).
                        placeholder(R.drawable.default_image).
                        error(R.drawable.default_image).
                        into(ivPic);
            }
            // The "#我#" marker in the title becomes "我" when the logged-in user's nickname equals
            // the record's nickname. Otherwise it becomes the record author's nickname. A
            // logged-in user must have a non-null nickname for this comparison.
            User user = SettingsManager.getUser();
            if (user != null && user.nickname.equals(bakeRecord.nickname)){
                tvRecipeName.setText(StringUtil.replaceString("#我#", "我", bakeRecord.recordName));
            } else {
                tvRecipeName.setText(StringUtil.replaceString("#我#", bakeRecord.nickname, bakeRecord.recordName));
            }
            tvTime.setText(StringUtil.null2EmptyString(bakeRecord.recordDate));
            if (bakeRecord.recordRank != null){
                // The rank is halved onto the rating bar, so "8" shows 4.0 stars and "7" shows
                // 3.5. A non-numeric rank makes parseFloat throw.
                rbComment.setRating(Float.parseFloat(bakeRecord.recordRank) / 2);
            }
        }
        // The listener is installed even for a null record, but a tap then does nothing. Otherwise
        // it passes the record id and the "userCenterRecord" marker to BakingDetailActivity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bakeRecord != null) {
                    Intent intent = new Intent(getContext(), BakingDetailActivity.class);
                    intent.putExtra("EXTRA_KEY_ID", bakeRecord.recordID);
                    intent.putExtra("EXTRA_KEY_STRING", "userCenterRecord");
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
