/*
 * Shows one entry of a baking record in the edit list. It inflates its item layout into itself,
 * and setData shows the entry's photo, text and date from a RecordDetail.RecordArea. A null area
 * leaves both the stored area and the views unchanged.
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
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class BakingEditItem extends RelativeLayout {
	/**
	 * Holds the area last passed to setData.
	 */
	private RecordDetail.RecordArea recordArea;

	private ImageView ivPhoto;

	private TextView tvDescription;

	private TextView tvTime;

	public BakingEditItem(Context context) {
		super(context);
		initView();
	}

	public BakingEditItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.view_baking_edit_item, this);
		findViews(contentView);
		registerListener();
	}

	private void findViews(View contentView) {
		ivPhoto = (ImageView) contentView.findViewById(R.id.ivPhoto);
		tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);
		tvTime = (TextView) contentView.findViewById(R.id.tvTime);
	}

	private void registerListener() {

	}

	public void setData(RecordDetail.RecordArea recordArea) {
		if (recordArea == null) {
			return;
		}

		this.recordArea = recordArea;

		// The photo view is shown only for a non-empty URL and hidden otherwise, so a reused item
		// does not keep an earlier photo visible.
		if (!TextUtils.isEmpty(recordArea.recordPic)) {
			ivPhoto.setVisibility(VISIBLE);
			Picasso.with(getContext()).load(recordArea.recordPic).into(ivPhoto);
		} else {
			ivPhoto.setVisibility(GONE);
		}

		// The text and date are set whether or not a photo is shown.
		tvDescription.setText(StringUtil.null2EmptyString(recordArea.recordText));

		tvTime.setText(StringUtil.null2EmptyString(recordArea.recordDate));
	}
}
