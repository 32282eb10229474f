/*
 * Shows the header of a baking record. It inflates the detail header layout into itself, keeps the
 * avatar, date and recipe-name views, and setHeaderData copies a BakeRecord into them, doing
 * nothing for null.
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
import com.squareup.picasso.Picasso;

public class BakingDetailHeadListView extends RelativeLayout {
	private ImageView mHeader;
	private TextView mTime;
	private TextView mFoodName;

	public BakingDetailHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BakingDetailHeadListView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.fragment_baking_detail_head, this);
		findviews(content);
	}

	/**
	 * 查找各种控件
	 * 
	 * @param content
	 */
	private void findviews(View content) {
		mHeader = (ImageView) content.findViewById(R.id.ivHeader);
		// content is this view after inflation, so these lookups on this find the same children as
		// lookups on content.
		mTime = (TextView) findViewById(R.id.tvTime);
		mFoodName = (TextView) findViewById(R.id.tvFoodName);
	}

	/**
	 * 设置数据
	 * 
	 * @param record
	 */
	public void setHeaderData(BakeRecord record) {
		if (record == null) {
			return;
		}
		// Puts a fixed label in front of the recipe name.
		mFoodName.setText("烘焙配方："+record.recipeName);
		if (!TextUtils.isEmpty(record.userPic)) {
			// Picasso loads the avatar in the background and sets it when done. With no URL, the
			// view keeps whatever image it had before.
			Picasso.with(getContext()).load(record.userPic).into(mHeader);
		}
		mTime.setText(record.recordStartDate);
	}

}
