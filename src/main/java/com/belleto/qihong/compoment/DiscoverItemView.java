/*
 * Renders one baking record in the discover list and opens its detail when tapped. setBakeRecord
 * stores the record, sets it as the view's tag, and fills the image, avatar, name, date, recipe
 * name, rating and review. The row's click listener reads the stored record, so a tap before any
 * record is bound does nothing.
 */
package com.belleto.qihong.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.discover.BakingDetailActivity;
import com.belleto.qihong.pojo.BakeRecord;
import com.squareup.picasso.Picasso;

/**
 * 发现界面条目自定义
 */
public class DiscoverItemView extends LinearLayout {

	private RoundImageView ivLeft;
	private RoundImageView ivHeader;
	private TextView tvUserName;
	private TextView tvDate;
	private TextView tvFoodName;
	private RatingBar rbEvaluate;
	private TextView tvComment;
	/**
	 * Context passed to the constructor, used for the Picasso image loads.
	 */
	private Context context;
	private BakeRecord bakeRecord;

	public DiscoverItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DiscoverItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.activity_discover_item, this);
		findViews(view);
		registerListener();
	}
	
	private void findViews(View view) {
		ivLeft = (RoundImageView) view.findViewById(R.id.ivLeft);
		ivHeader = (RoundImageView) view.findViewById(R.id.ivHeader);
		tvUserName = (TextView) view.findViewById(R.id.tvUsername);
		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvFoodName = (TextView) view.findViewById(R.id.tvFoodName);
		rbEvaluate = (RatingBar) view.findViewById(R.id.rbEvaluate);
		tvComment = (TextView) view.findViewById(R.id.tvComment);
	}

	private void registerListener() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens baking detail by record id, for a result with request code 1001. This
				// needs the context to be an Activity.
				if (bakeRecord != null) {
					Intent intent = new Intent(getContext(), BakingDetailActivity.class);
					intent.putExtra("EXTRA_KEY_ID", bakeRecord.recordID);
					((Activity)getContext()).startActivityForResult(intent, 1001);
				}
			}
		});
	}
	
	public void setBakeRecord(BakeRecord mBakeRecord) {
		// The tag is set before the null check, so a null record clears the tag but keeps the
		// previous record, its views and its click target.
		this.setTag(mBakeRecord);
		if (mBakeRecord == null) {
			return;
		}
		this.bakeRecord = mBakeRecord;
		//设置图片
        if (!TextUtils.isEmpty(mBakeRecord.recordPicURL)) {
        	Picasso.with(context).load(mBakeRecord.recordPicURL).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(ivLeft);
		}
        
        // Like the record picture above, the avatar loads only when its URL is present. Otherwise
        // the view keeps the image it already showed.
        if (!TextUtils.isEmpty(mBakeRecord.userPic)) {
			Picasso.with(context).load(mBakeRecord.userPic).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(ivHeader);
		}
        tvUserName.setText(mBakeRecord.nickname);
        // The date falls back from recordDate to recordStartDate, and then to empty text.
        if (!TextUtils.isEmpty(mBakeRecord.recordDate)) {
        	tvDate.setText(mBakeRecord.recordDate);
        } else {
        	if (!TextUtils.isEmpty(mBakeRecord.recordStartDate)) {
        		tvDate.setText(mBakeRecord.recordStartDate);
        	} else {
        		tvDate.setText("");
        	}
        }
        // The recipe name line is hidden when the name is empty.
        if (!TextUtils.isEmpty(mBakeRecord.recipeName)) {
        	tvFoodName.setText(mBakeRecord.recipeName);
        	tvFoodName.setVisibility(View.VISIBLE);
        } else {
        	tvFoodName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mBakeRecord.recordRank)) {
        	// recordRank is a numeric string halved into stars, e.g. "8" shows 4.0. An empty rank
        	// shows 0.
        	rbEvaluate.setRating(Float.parseFloat(mBakeRecord.recordRank)/2);
        } else {
        	rbEvaluate.setRating(0);
        }
        
        tvComment.setText(mBakeRecord.recordReview);
	}
}
