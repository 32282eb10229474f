/*
 * Shows one cooking step of a recipe detail: the step number, the text, the first step picture,
 * and the step's terms as tappable tags in a TagTextView. setData fills the views from a StepArea,
 * and only the item at position 0 shows the label and the step header. Tapping a tag opens
 * RecipeDetailWebActivity with the term's name and URL. clearTagTextView empties the tag view and
 * hideImage hides the picture.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.recipe.RecipeDetailWebActivity;
import com.belleto.qihong.pojo.RecipeDetail;
import com.example.tagtextview.TagTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 配方详情项
 *
 */
public class RecipeDetailItem extends LinearLayout{

	private TextView tvLabel;
	private LinearLayout llStep;
	private TextView tvNum;
	private TextView tvDesc;
	private ImageView ivImage;
	private TextView tvTerm;
	private TagTextView tvTagTextView;
	
	public RecipeDetailItem(Context context) {
		super(context);
		initView();
	}

	public RecipeDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/**
	 * Inflates into this view itself; the tag listener needs tvTagTextView, so it is registered
	 * last.
	 */
	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_recipe_detail_item, RecipeDetailItem.this);
		tvLabel = (TextView) view.findViewById(R.id.tvLabel);
		llStep = (LinearLayout) view.findViewById(R.id.llStep);
		tvNum = (TextView) view.findViewById(R.id.tvNum);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		tvTerm = (TextView) view.findViewById(R.id.tvTerm);
		tvTagTextView = (TagTextView) view.findViewById(R.id.tvTagTextView);
		registerListener();
	}
	
	private void registerListener(){
		tvTagTextView.setOnTagTextViewListener(new TagTextView.TagTextViewListener() {
			@Override
			public void onClickTagText(String str, String url) {				
				Intent intent = new Intent();  
				//打开术语详情页
				intent.setClass(getContext(), RecipeDetailWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("name", str);
				getContext().startActivity(intent);  
			}
			
			@Override
			public void onClickTagText(TextView v, String str) {				
			}
		});
	}
	
	/**
	 * 清空控件
	 */
	public void clearTagTextView(){
		tvTagTextView.removeAllViews();
	}
	
	public void setData(RecipeDetail.StepArea stepArea, int position){
		if(stepArea != null){
			// Both are hidden first and shown again only for position 0, so a reused item at
			// another position does not keep them.
			tvLabel.setVisibility(GONE);
			llStep.setVisibility(GONE);
			if(position == 0){
				tvLabel.setVisibility(VISIBLE);
				llStep.setVisibility(VISIBLE);
			}
			
			tvNum.setText(stepArea.stepNumber);
			tvDesc.setText(stepArea.stepContent);
			// Only the first picture is shown; with none, the image is hidden, and this method
			// never makes it visible again.
			if(stepArea.stepPicList != null && stepArea.stepPicList.size() > 0){
				RecipeDetail.StepArea.RecipeStepPic stepPic = stepArea.stepPicList.get(0);
				if(!TextUtils.isEmpty(stepPic.recipeStepPicURL))
					Picasso.with(getContext()).load(stepPic.recipeStepPicURL).placeholder(R.drawable.ic_default_big).error(R.drawable.ic_default_big).into(ivImage);
			}else{
				ivImage.setVisibility(View.GONE);
			}
			
			List<RecipeDetail.StepArea.Term> listTerm = stepArea.termList;
			// With no terms the method returns before touching the tag view, so any tags it
			// already holds stay.
			if(listTerm == null || listTerm.isEmpty())  
				return;  
	        ArrayList<String> strList = new ArrayList<String>();  
	        ArrayList<String> urlList = new ArrayList<String>(); 
	        for (RecipeDetail.StepArea.Term term : listTerm) {
				// Null terms are skipped in both lists together, which keeps each name at the same
				// index as its URL.
				if(term != null){
					strList.add(term.termName);
					urlList.add(term.termURL);
				}
			}	        
	        if(strList != null && strList.size() > 0){
	        	tvTagTextView.setTextListAndUrlList(strList, urlList); 
	        }
		}
	}
	
	public void hideImage(){
		ivImage.setVisibility(View.GONE);
	}
}
