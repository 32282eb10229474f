/*
 * Builds the top part of a recipe detail screen: a background picture, the recipe name, the
 * author's avatar and nickname, and category, difficulty and time lines, plus tool sections that
 * callers append to llContainer in the order they call the setters. The quantity selector from
 * setQuantiy passes its current and starting counts to every material section in toolViews, and
 * each section rescales its amounts. The mould section is kept in a field so setMouldAreas can
 * replace it and updateMouldAreas can walk its nested rows to push new mould data into each
 * ToolItemView.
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
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 配方详情头部
 *
 */
public class RecipeDetailHeader extends LinearLayout{

	/**
	 * Receives every tool section the setters append, in call order; removeAllToolView empties it.
	 */
	private LinearLayout llContainer;
	private ImageView ivBg;
	private TextView tvName;
	private RoundImageView ivIcon;
	private TextView tvNickName;
	private TextView tvCategory;
	private TextView tvComplexity;
	private TextView tvTime;
	/**
	 * Empty until setMaterialAreas gets a non-empty list; until then both update methods change
	 * nothing.
	 */
	private ArrayList<RecipeDetailToolView> toolViews = new ArrayList<RecipeDetailToolView>(); //材料
	
	/**
	 * Latest mould section, kept so setMouldAreas can replace it and updateMouldAreas can walk its
	 * children.
	 */
	private RecipeDetailToolView mouldToolView; //模具
	/**
	 * Author ID from the last setData, sent to the user center when the avatar is tapped; null
	 * until setData runs.
	 */
	private String userId;
	
	public RecipeDetailHeader(Context context) {
		super(context);
		initView();
	}

	public RecipeDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Inflates into this view itself, so the lookups below find the header's children; the
	 * listener is registered last because it needs ivIcon.
	 */
	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_recipe_detail_header, RecipeDetailHeader.this);
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		ivBg = (ImageView) view.findViewById(R.id.ivBg);
		tvName = (TextView) view.findViewById(R.id.tvName);
		ivIcon = (RoundImageView) view.findViewById(R.id.ivIcon);
		tvNickName = (TextView) view.findViewById(R.id.tvNickName);
		tvCategory = (TextView) view.findViewById(R.id.tvCategory);
		tvComplexity = (TextView) view.findViewById(R.id.tvComplexity);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		registerListener();
	}
	
	private void registerListener(){
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v == ivIcon){
					Intent intent = new Intent(getContext(), UserCenterActivity.class);
					// Tells the user center it was opened from recipe detail, along with the
					// author ID.
					intent.putExtra("EXTRA_KEY_STRING", "RecipeDetail");
					intent.putExtra("EXTRA_USER_ID", userId);
					getContext().startActivity(intent);
				}
			}
		};
		ivIcon.setOnClickListener(listener);
	}
	
	public void setData(RecipeDetail.TitleArea titleArea){
		if(titleArea != null){
			// An empty URL leaves the current picture as it is instead of loading the placeholder.
			if(!TextUtils.isEmpty(titleArea.recipePicURL))
				Picasso.with(getContext()).load(titleArea.recipePicURL).placeholder(R.drawable.ic_default_big).error(R.drawable.ic_default_big).into(ivBg);
			
			tvName.setText(StringUtil.null2EmptyString(titleArea.recipeName));
			
			if(!TextUtils.isEmpty(titleArea.userPicURL))
				Picasso.with(getContext()).load(titleArea.userPicURL).placeholder(R.drawable.ic_default_big).error(R.drawable.ic_default_big).into(ivIcon);
			tvNickName.setText(StringUtil.null2EmptyString(titleArea.nickname));	
			tvCategory.setText("分类：" + titleArea.classify);	
			tvComplexity.setText("难度：" + titleArea.complexity);	
			tvTime.setText("时间：" + titleArea.duration);	
			
			userId = titleArea.userID;
		}
	}
	
	/**
	 * 设置设备工具模块
	 * @param equipmentAreas
	 */
	public void setEquipmentAreas(List<RecipeDetail.EquipmentArea> equipmentAreas){
		// Each call appends another equipment section; nothing here removes an earlier one.
		if(equipmentAreas != null && equipmentAreas.size() > 0){
			RecipeDetailToolView toolView = new RecipeDetailToolView(getContext());
			toolView.setEquipmentAreas(equipmentAreas);
			llContainer.addView(toolView);
		}
	}
	
	/**
	 * 设置模具工具模块
	 * @param mouldAreas 模具数据
	 */
	public void setMouldAreas(List<RecipeDetail.MouldArea> mouldAreas){
		// The previous mould view is emptied and dropped from the field before a new one is made,
		// so an empty or null list leaves the field null.
		if(mouldToolView != null){
			mouldToolView.removeAllViews();
			mouldToolView = null;
		}
		if(mouldAreas != null && mouldAreas.size() > 0){
			mouldToolView = new RecipeDetailToolView(getContext());
			mouldToolView.setMouldArea(mouldAreas);
			llContainer.addView(mouldToolView);
		}
	}
	
	/**
	 * 材料份数
	 * @param quantiy 初始份数
	 */
	public void setQuantiy(String quantiy, String unit){
		// quantiy must parse as an int, because the quantity view's setData runs Integer.parseInt
		// on it; an empty value adds no selector.
		if(!TextUtils.isEmpty(quantiy)){
			RecipeDetailQuantityView quantityView = new RecipeDetailQuantityView(getContext());
			quantityView.setData(quantiy, TextUtils.isEmpty(unit) ? "" : unit);
			llContainer.addView(quantityView);
			// All three callbacks pass both counts to updateMeterialAreas, which reads toolViews
			// when it fires, so material sections added after this call still get rescaled.
			quantityView.setOnQuantityChangedListener(new RecipeDetailQuantityView.OnQuantityChangedListener() {
				
				@Override
				public void onIputNum(int nowNum, int startNum) {
					updateMeterialAreas(nowNum, startNum);
				}
				
				@Override
				public void onClickMinus(int nowNum, int startQuantity) {
					updateMeterialAreas(nowNum, startQuantity);
				}
				
				@Override
				public void onClickPlus(int nowNum, int startQuantity) {
					updateMeterialAreas(nowNum, startQuantity);
				}
			});
		}
	}
	
	/**
	 * 材料数据
	 * @param materialAreas
	 */
	public void setMaterialAreas(List<RecipeDetail.MaterialArea> materialAreas){
		// A fresh list replaces toolViews, so only sections from the latest non-empty call follow
		// quantity changes, and areas with no contents get no view; a null or empty argument
		// leaves toolViews as it was.
		if(materialAreas != null && materialAreas.size() > 0){
			toolViews = new ArrayList<RecipeDetailToolView>();
			for (int i = 0; i < materialAreas.size(); i++) {
				RecipeDetail.MaterialArea meterialArea = materialAreas.get(i);
				if(meterialArea.contentList != null && meterialArea.contentList.size() > 0){
					RecipeDetailToolView toolView = new RecipeDetailToolView(getContext());
					toolView.setMaterialContents(meterialArea.contentList, meterialArea.materialAreaName);
					llContainer.addView(toolView);
					toolViews.add(toolView);
				}
			}
		}
	}
	
	/**
	 * 当前份数
	 * @param nowNum
	 */
	private void updateMeterialAreas(int nowNum, int startNum){
		// Each material section rescales itself from the current and starting counts, for example
		// 4 servings against a start of 2.
		for (int i = 0; i < toolViews.size(); i++) {
			RecipeDetailToolView toolView = toolViews.get(i);
			toolView.updateQuantity(nowNum,startNum);
		}
	}
	
	/**
	 * 更新最小比例系数
	 * @param coefficient
	 */
	public void updateMaterialQuantity(String coefficient){
		// Passes the coefficient string unchanged to every material section.
		for (int i = 0; i < toolViews.size(); i++) {
			RecipeDetailToolView toolView = toolViews.get(i);
			toolView.updateMaterialQuantity(coefficient);
		}
	}
	
	/**
	 * 更新模具编码
	 * @param mouldList
	 */
	public void updateMouldAreas(List<RecipeDetail.MouldArea> mouldList){
		// Expects setMouldAreas to have built mouldToolView. The loops go through row layouts,
		// then their LinearLayout children, then ToolItemView grandchildren. k counts every child,
		// skipped ones included, so an item at index 1 gets mouldList.get(1), and each row starts
		// again from index 0.
		for (int i = 0; i < mouldToolView.getChildCount(); i++) {
			LinearLayout containerLayout = (LinearLayout) mouldToolView.getChildAt(i);
			for (int j = 0; j < containerLayout.getChildCount(); j++) {
				View view = containerLayout.getChildAt(j);
				if(view instanceof LinearLayout){
					LinearLayout toolContainer = (LinearLayout) view;
					for (int k = 0; k < toolContainer.getChildCount(); k++) {
						View childView = toolContainer.getChildAt(k);
						if(childView == null || !(childView instanceof ToolItemView))
							continue;
						ToolItemView toolView = (ToolItemView) childView;
						toolView.setMouldArea(mouldList.get(k));
					}
				}
			}
		}
	}
	
	/**
	 * 清空控件
	 */
	public void removeAllToolView(){
		// Removes every appended section, but toolViews and mouldToolView keep their references.
		if(llContainer.getChildCount() != 0){
			llContainer.removeAllViews();
		}
	}
}
