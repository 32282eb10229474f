/*
 * Shows the closing part of a baking record. It inflates the detail footer layout into itself and
 * keeps its rating bar, review and date views, which setFootData then fills from a Record. Rating,
 * review and date are handled separately, so a record with only some of them set still shows the
 * rest.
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

public class BakingDetailFootListView extends LinearLayout {
	private RatingBar mComment;
	private TextView mDescription;
	private TextView mTime;

	public BakingDetailFootListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BakingDetailFootListView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 查找控件
	 * 
	 * @param content
	 */
	private void findViews(View content) {
		// The layout is inflated into this view, so content and this are the same object, and
		// looking up children on either finds the same views.
		mComment = (RatingBar) content.findViewById(R.id.rbComment);
		mDescription = (TextView) findViewById(R.id.tvDescription);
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
		if (record == null) {
			return;
		}
		// The rank is halved for the stars, e.g. "8" gives 4.0. An empty rank leaves the rating
		// untouched; a non-numeric rank still throws.
		if (!TextUtils.isEmpty(record.recordRank)) {
			mComment.setRating(Float.parseFloat(record.recordRank) / 2);
		}
		// A null or empty review hides the description instead of showing an empty line.
		if ("".equals(record.recordReview) || record.recordReview == null) {
			mDescription.setVisibility(View.GONE);
		} else {
			mDescription.setText(record.recordReview);
		}
		// The date is set whether or not a rank or review was present.
		mTime.setText(record.recordDate);
	}

}
