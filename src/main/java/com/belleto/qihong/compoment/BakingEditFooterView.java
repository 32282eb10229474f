/*
 * Shows a record's rating, review and date under an edited baking record. setData fills the view
 * from a Record and hides the whole view when there is nothing to show. Each call also makes the
 * rating bar display-only.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Record;
import com.belleto.qihong.util.StringUtil;

public class BakingEditFooterView extends LinearLayout {
    private TextView tvDescription;
    private TextView tvTime;
    private RatingBar rbComment;

    public BakingEditFooterView(Context context) {
        super(context);
        initView();
    }

    public BakingEditFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_baking_edit_footer, this);
        findViews(contentView);
    }

    private void findViews(View contentView) {
        rbComment = (RatingBar) contentView.findViewById(R.id.rbComment);
        tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);
        tvTime = (TextView) contentView.findViewById(R.id.tvTime);
    }

    public void setData(Record record) {
        // The whole footer is hidden for a null record, or when review, date and rank are all
        // empty. If any one of them is present, the footer is shown and the empty fields appear
        // blank.
        if (record == null || (TextUtils.isEmpty(record.recordReview) && TextUtils.isEmpty(record.recordDate) && TextUtils.isEmpty(record.recordRank))) {
            setVisibility(GONE);
            return;
        }

        if (!TextUtils.isEmpty(record.recordRank)) {
            // Only reached with a non-empty rank, which is halved for the stars, so "10" gives
            // 5.0. A non-numeric rank throws NumberFormatException out of setData.
            float rate = Float.parseFloat(StringUtil.null2EmptyString(record.recordRank)) / 2;
            rbComment.setRating(rate);
        }
        // 不可点击
        rbComment.setIsIndicator(true);

        tvDescription.setText(StringUtil.null2EmptyString(record.recordReview));

        tvTime.setText(StringUtil.null2EmptyString(record.recordDate));

        // Needed because an earlier call may have hidden this view.
        setVisibility(VISIBLE);
    }

}
