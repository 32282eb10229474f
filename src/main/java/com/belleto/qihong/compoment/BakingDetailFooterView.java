/*
 * Shows the closing part of a baking record. It inflates the detail footer layout, keeps the
 * rating bar, review and date views, and setFootData writes a Record into them, doing nothing for
 * a null record.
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

public class BakingDetailFooterView extends LinearLayout {
	private RatingBar mComment;
	private TextView mDescription;
	private TextView mTime;

	public BakingDetailFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BakingDetailFooterView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 查找控件
	 * 
	 * @param content
	 */
	private void findViews(View content) {
		mComment = (RatingBar) content.findViewById(R.id.rbComment);
		mDescription = (TextView) findViewById(R.id.tvDescription);
		// inflate returned this view as content, so these lookups on this find the same children
		// as lookups on content.
		mTime = (TextView) findViewById(R.id.tvTime);

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.fragment_baking_detail_foot, this);
		findViews(content);
	}

	/**
	 * 设置数据
	 * 
	 * @param record
	 */
	public void setFootData(Record record) {
		if (record != null) {
			if (!TextUtils.isEmpty(record.recordRank)) {
				// The rank is halved for the stars, so "7" gives 3.5. An empty rank leaves the bar
				// alone, and a non-numeric rank throws NumberFormatException.
				mComment.setRating(Float.parseFloat(record.recordRank) / 2);
			}
			// Null is tested before the empty string; either one hides the description.
			if (record.recordReview == null || "".equals(record.recordReview)) {
				mDescription.setVisibility(View.GONE);
			} else {
				mDescription.setText(record.recordReview);
			}
			
			mTime.setText(record.recordDate);
		}
	}

}
