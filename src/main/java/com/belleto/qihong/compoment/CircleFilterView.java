/*
 * Filter panel for the circle feed: two toggle rows set "1"/"0" string flags, a third shows or
 * hides a tag cloud, and the submit button hands the choices to a registered listener. Tag taps
 * keep two lists in step, the chosen names in tags and the tapped views in textViews. On submit
 * the names are joined, tags is cleared and the views are marked unselected, while
 * recoverSelectedTag restores their default colours. Nothing is reported unless
 * setOnClickFilterListener has been called first.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Tag;
import com.example.tagtextview.TagTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子筛选
 * 
 */
public class CircleFilterView extends LinearLayout {
	/** 筛选区域**/
	private LinearLayout llFilter;
	/** 选择志同道合**/
	private LinearLayout llCity;
	/** 精准推荐**/
	private LinearLayout llRecommend;
	/** 志同道合**/
	private LinearLayout llInterest;
	/** tag标签流布局**/
	private TagTextView tvTag;
	/** 选中与未选中**/
	private ImageView ivCity, ivRecommend, ivInterest;
	private Button btnSubmit;
	/**选择后的标签**/
	private ArrayList<String> tags = new ArrayList<String>();
	/**选择后的标签对象**/
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private OnClickFilterListener filterListener;
	/**是否选中志同道合及选中的标签名**/
	private String sampleCity, isPopularize, filerNames;
	public CircleFilterView(Context context) {
		super(context);
		initView();
	}
	
	public CircleFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.view_circle_filter, this);
		findView(layout);
		// Both flags start at "0" and the tag string empty, so a submit before any tap reports no
		// filters.
		sampleCity = "0";
		isPopularize = "0";
		filerNames = "";
		registerListener();
	}
	
	private void findView(View layout) {
		llFilter = (LinearLayout) layout.findViewById(R.id.llFilter);
		llCity  = (LinearLayout) layout.findViewById(R.id.llCity);
		llRecommend  = (LinearLayout) layout.findViewById(R.id.llRecommend);
		llInterest  = (LinearLayout) layout.findViewById(R.id.llInterest);
		tvTag = (TagTextView) layout.findViewById(R.id.tvTag);
		ivCity = (ImageView) layout.findViewById(R.id.ivCity);
		ivRecommend = (ImageView) layout.findViewById(R.id.ivRecommend);
		ivInterest = (ImageView) layout.findViewById(R.id.ivInterest);
		btnSubmit = (Button) layout.findViewById(R.id.btnSubmit);
	}
	
	private void registerListener(){
		tvTag.setOnTagTextViewListener(new TagTextView.TagTextViewListener() {
			@Override
			public void onClickTagText(TextView v, String text) {
				// Selection state lives on the TextView itself; deselecting removes the first
				// matching name from tags and the view from textViews, so both lists stay the same
				// length as long as tag names differ.
				if (v.isSelected()) {
					v.setBackgroundResource(R.drawable.comment_bg);
					v.setTextColor(getResources().getColor(R.color.black));
					v.setSelected(false);
					tags.remove(text);
					textViews.remove(v);
				} else {
					textViews.add(v);
					v.setBackgroundResource(R.color.orange);
					v.setSelected(true);
					v.setTextColor(getResources().getColor(R.color.white));
					tags.add(text);
				}
			}
			
			@Override
			public void onClickTagText(String text, String url) {
				
			}
		});
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//是否选中志同道合、精准推荐和标签(兴趣爱好)
				case R.id.llCity:
					// Each tap flips the icon's selected state and the flag follows it, so two
					// taps return the flag to "0".
					ivCity.setSelected(ivCity.isSelected() ? false : true);
					if (ivCity.isSelected() ) {
						sampleCity = "1";
					} else {
						sampleCity = "0";
					}
					break;
				case R.id.llRecommend:
					ivRecommend.setSelected(ivRecommend.isSelected() ? false : true);
					if (ivRecommend.isSelected()) {
						isPopularize = "1";
					} else {
						isPopularize = "0";
					}
					break;
				// This row only shows or hides the tag cloud; hiding it does not clear tags
				// already chosen.
				case R.id.llInterest:
					ivInterest.setSelected(ivInterest.isSelected() ? false : true);
					if (ivInterest.isSelected()) {
						tvTag.setVisibility(VISIBLE);
					} else {
						tvTag.setVisibility(GONE);
					}
					break;
				case R.id.btnSubmit:
					//筛选按钮
					if (filterListener != null) {
						getSelectTags();
						// Views are only marked unselected here; their colours are reset by
						// recoverSelectedTag, which walks the same textViews list.
						for (TextView textView : textViews) {
							textView.setSelected(false);
						}
						filterListener.clickItem(sampleCity, isPopularize, filerNames);
					}
					break;
				}
			}
		};
		btnSubmit.setOnClickListener(listener);
		llCity.setOnClickListener(listener);
		llRecommend.setOnClickListener(listener);
		llInterest.setOnClickListener(listener);
	}
	
	/**
	 * 设置标签数据
	 * @param listTag
	 */
	public void setTags(List<Tag> listTag) {
		if (listTag != null) {
			// This local list shadows the tags field, so loading new names leaves the current
			// selection untouched; a null list is ignored.
			ArrayList<String> tags = new ArrayList<String>();
			for (int i = 0; i < listTag.size(); i ++) {
				Tag tag = listTag.get(i);
				tags.add(tag.name);
			}
			tvTag.setTextListAndUrlList(tags, null);
		}
	}
	
	public void setOnClickFilterListener(OnClickFilterListener listener) {
		filterListener = listener;
	}
	
	/**
	 * Receives the two "1"/"0" flags and the comma-joined tag names when submit is tapped.
	 */
	public interface OnClickFilterListener {
		public void clickItem(String city, String popularize, String filerNames);
	}
	
	/**
	 * 获取选择的标签
	 */
	private void getSelectTags(){
		// Joins names in tap order: tags A, B, C give "A,B,C", and an empty list gives "". The
		// list is cleared afterwards so the next submit starts fresh.
		filerNames = "";
		if(tags != null){
			for (int i = 0; i < tags.size(); i++) {
				if(i == 0){
					filerNames = tags.get(i);
				}else{
					filerNames = filerNames + "," + tags.get(i);
				}
			}
			tags.clear();
		}
	}
	
	/**
	 * 恢复选择的标签
	 */
	public void recoverSelectedTag(){
		for (int i = 0; i < textViews.size(); i++) {
			textViews.get(i).setBackgroundResource(R.drawable.comment_bg);
			textViews.get(i).setTextColor(getResources().getColor(R.color.black));
		}
	}
}
