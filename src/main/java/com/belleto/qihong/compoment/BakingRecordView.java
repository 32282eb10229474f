/*
 * Summarises one baking record in a list row. It inflates the record row layout into itself, and
 * setData shows the record's picture, name, start date, review and rank. The record is stored even
 * when it is null, while a null record leaves the views as they were.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class BakingRecordView extends RelativeLayout {
	private ImageView ivBakingImage;
	private TextView tvName;
	private TextView tvTime;
	private RatingBar rbRatingNum;
	private TextView tvComment;

	private BakeRecord bakeRecord;

	public BakingRecordView(Context context) {
		super(context);
		initView();
	}

	public BakingRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.view_baking_record, this);
		findView(contentView);
	}

	private void findView(View contentView) {
		ivBakingImage = (ImageView) contentView.findViewById(R.id.ivBakingImage);
		tvName = (TextView) contentView.findViewById(R.id.tvName);
		tvTime = (TextView) contentView.findViewById(R.id.tvTime);
		rbRatingNum = (RatingBar) contentView.findViewById(R.id.rbRatingNum);
		tvComment = (TextView) contentView.findViewById(R.id.tvComment);
	}

	public void setData(BakeRecord record) {
		// Stored before the null check, so a null record also replaces the one stored before.
		this.bakeRecord = record;
		if (record == null) {
			return;
		}
		if (!TextUtils.isEmpty(record.recordPicURL)) {
			// The default icon shows while loading and on failure. With no URL, the old picture
			// stays.
			Picasso.with(getContext()).load(record.recordPicURL).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(ivBakingImage);
		}

		// With no recipe name the row shows a fixed label. Otherwise it shows the record title
		// with its "#我#" token replaced by "我".
		if (TextUtils.isEmpty(record.recipeName)) {
			tvName.setText("自定义配方");
		} else {
			 tvName.setText(StringUtil.replaceString("#我#", "我", record.recordTitle));
		}

		tvTime.setText(StringUtil.null2EmptyString(record.recordStartDate));
		tvComment.setText(StringUtil.null2EmptyString(record.recordReview));
		// Parse errors in the rank are caught and printed here, unlike in the other views. A
		// non-numeric rank therefore leaves the bar at its previous value and setData still
		// returns normally.
		try {
			if (!TextUtils.isEmpty(record.recordRank)) {
				rbRatingNum.setRating(Float.parseFloat(record.recordRank) / 2);
			} else {
				// An empty rank resets the stars to zero, so a reused row does not show the
				// previous record's rating.
				rbRatingNum.setRating(0.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
