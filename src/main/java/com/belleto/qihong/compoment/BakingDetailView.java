/*
 * Shows one entry of a baking record. It inflates the detail content layout into itself, and
 * setData fills a photo, text and date from a RecordDetail.RecordArea. The photo view is hidden
 * when there is no picture and made visible otherwise, so a reused view matches each area it is
 * given.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class BakingDetailView extends LinearLayout {
	private ImageView mImage;
	private TextView mDescription;
	private TextView mTime;
	/**
	 * Kept from the constructor and passed to Picasso as its context.
	 */
	private Context context;

	public BakingDetailView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BakingDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.fragment_baking_detail_content, this);
		findViews(content);
	}

	/**
	 * 查找控件
	 * 
	 * @param content
	 */
	private void findViews(View content) {
		mImage = (ImageView) content.findViewById(R.id.ivImage);
		mDescription = (TextView) content.findViewById(R.id.tvDescription);
		mTime = (TextView) content.findViewById(R.id.tvTime);
	}

	/**
	 * 设置数据
	 * 
	 * @param recordArea
	 */
	public void setData(RecordDetail.RecordArea recordArea) {
		if (recordArea == null) {
			return;
		}
		// Visibility is set in both branches, so reusing the view for another area never keeps a
		// stale hidden or shown state.
		if ("".equals(recordArea.recordPic) || recordArea.recordPic == null) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			if(!"".equals(recordArea.recordPic)){
				Picasso.with(context).load(recordArea.recordPic).into(mImage);
			}
		}
		// The text and date are set whether or not there is a picture.
		mDescription.setText(StringUtil.null2EmptyString(recordArea.recordText));
		mTime.setText(StringUtil.null2EmptyString(recordArea.recordDate));
	}
}
