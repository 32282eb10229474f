/*
 * Shows one recipe step in the landscape layout: the step number, the text and the first step
 * picture, without the label, step header or term tags that RecipeDetailItem has. setData fills
 * the views from a StepArea, and its position argument is accepted but not read.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.RecipeDetail;
import com.squareup.picasso.Picasso;

/**
 * 配方详情项
 *
 */
public class RecipeDetailLandItem extends LinearLayout{

	private TextView tvNum;
	private TextView tvDesc;
	private ImageView ivImage;
	
	public RecipeDetailLandItem(Context context) {
		super(context);
		initView();
	}

	public RecipeDetailLandItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Inflates into this view itself, so the three lookups find this item's children.
	 */
	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_recipe_detail_item_land, RecipeDetailLandItem.this);
		tvNum = (TextView) view.findViewById(R.id.tvNum);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
	}
	
	public void setData(RecipeDetail.StepArea stepArea, int position){
		if(stepArea != null){			
			tvNum.setText(stepArea.stepNumber);
			tvDesc.setText(stepArea.stepContent);
			// Only the first picture loads. With no pictures or an empty URL the image view keeps
			// what it had, because it is never hidden here.
			if(stepArea.stepPicList != null && stepArea.stepPicList.size() > 0){
				RecipeDetail.StepArea.RecipeStepPic stepPic = stepArea.stepPicList.get(0);
				if(!TextUtils.isEmpty(stepPic.recipeStepPicURL))
					Picasso.with(getContext()).load(stepPic.recipeStepPicURL).placeholder(R.drawable.ic_default_big).error(R.drawable.ic_default_big).into(ivImage);
			}
		}
	}
	
}
