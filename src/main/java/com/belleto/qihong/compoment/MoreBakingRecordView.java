/*
 * Shows one baking-record entry with author avatar, name, date, recipe name, photo, review text
 * and a star rating, and opens the record's detail screen when the whole row is tapped. setData
 * stores the record that the row's click listener reads later, so a tap before any data is set
 * does nothing. The detail screen is started for a result with request code 1001, which the
 * hosting Activity receives.
 */
package com.belleto.qihong.compoment;

import android.app.Activity;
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
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class MoreBakingRecordView extends RelativeLayout {
    private ImageView ivHeader, ivBakingImage;
    private TextView tvUsername, tvDate, tvName, tvComment;
    private RatingBar rbRatingNum;
    private BakeRecord bakeRecord;

    public MoreBakingRecordView(Context context) {
        super(context);
        initView();
    }

    public MoreBakingRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_discover_item, this);
        findView(view);
        listener();
    }

    private void findView(View view) {
        ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        tvDate = (TextView) view.findViewById(R.id.tvDate);

        // The layout ids differ from the field names here: ivLeft holds the record photo,
        // tvFoodName the recipe name and rbEvaluate the rating.
        ivBakingImage = (ImageView) view.findViewById(R.id.ivLeft);
        tvName = (TextView) view.findViewById(R.id.tvFoodName);
        rbRatingNum = (RatingBar) view.findViewById(R.id.rbEvaluate);
        tvComment = (TextView) view.findViewById(R.id.tvComment);
    }

    private void listener() {
        // The listener sits on the whole view and casts the context to Activity, so this view must
        // be created with an Activity context for startActivityForResult to be reached.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bakeRecord != null) {
                    Intent intent = new Intent(getContext(), BakingDetailActivity.class);
                    intent.putExtra("EXTRA_KEY_ID", bakeRecord.recordID);
                    intent.putExtra("EXTRA_KEY_RECIPE_ID", bakeRecord.recipeID);
                    intent.putExtra("EXTRA_KEY_RECORE_STATE", bakeRecord.recordState);
                    intent.putExtra("EXTRA_KEY_STRING", "EXTRA_BAKING_RECORD_LIST");
                    ((Activity) getContext()).startActivityForResult(intent, 1001);
                }
            }
        });
    }

    public void setData(BakeRecord bakeRecord) {
        // Assigned before the null check, so passing null also turns the click handler into a
        // no-op.
        this.bakeRecord = bakeRecord;
        if (bakeRecord != null) {
            // Images are only loaded when a URL is present; with an empty URL the ImageView keeps
            // whatever it showed before.
            if (!TextUtils.isEmpty(bakeRecord.userPic)) {
                Picasso.with(getContext()).
                                load(bakeRecord.userPic).
                                placeholder(R.drawable.ic_default).
                                error(R.drawable.ic_default).
                                into(ivHeader);
            }

            if (!TextUtils.isEmpty(bakeRecord.recordPicURL)) {
                Picasso.with(getContext()).
                                load(bakeRecord.recordPicURL).
                                placeholder(R.drawable.ic_default).
                                error(R.drawable.ic_default).
                                into(ivBakingImage);
            }

            // An empty or null recipe name is replaced by a fixed label, so the else branch only
            // ever sees non-empty names.
            if (TextUtils.isEmpty(bakeRecord.recipeName)) {
                tvName.setText("自定义配方");
            } else {
                tvName.setText(StringUtil.null2EmptyString(bakeRecord.recipeName));
            }
            tvUsername.setText(StringUtil.null2EmptyString(bakeRecord.nickname));
            tvDate.setText(StringUtil.null2EmptyString(bakeRecord.recordStartDate));
            tvComment.setText(StringUtil.null2EmptyString(bakeRecord.recordReview));
            try {
                // recordRank is halved onto the bar, e.g. "7" becomes 3.5 stars; a non-numeric
                // value throws, is caught below and leaves the previous rating in place.
                if (!TextUtils.isEmpty(bakeRecord.recordRank)) {
                    rbRatingNum.setRating(Float.parseFloat(bakeRecord.recordRank) / 2.0f);
                } else {
                    rbRatingNum.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
