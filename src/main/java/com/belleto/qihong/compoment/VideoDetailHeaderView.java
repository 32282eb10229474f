/*
 * A header view for a recipe video that inflates its layout into itself, shows the author, recipe
 * name, category, difficulty and time, and opens the user centre when the avatar is tapped.
 * setData fills the fixed fields and stores the author id that the avatar click sends. Each
 * set*Areas or setQuantity call appends new child views to llContainer, so the order of those
 * calls is the order of the sections on screen. Calling one of them twice adds its section twice.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoDetailHeaderView extends LinearLayout {

	private TextView tvFrontDesc;
	private LinearLayout llContainer;

	private RoundImageView ivHeader;
	private TextView tvNickName;
	private TextView tvRecipeName;
	private TextView tvCategory;
	private TextView tvComplexity;
	private TextView tvTime;
	private String userId;
	private View lineBefore;
	private View lineBefore1;

	public VideoDetailHeaderView(Context context) {
		super(context);
		initView();
	}

	public VideoDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Binding runs before registerListener, because the click listener is attached to ivHeader,
	 * which must already be found.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// With this as root the layout is attached to this view, and the returned view is this
		// view itself. That is why findViews can use view.findViewById and plain findViewById
		// interchangeably.
		View view = inflater.inflate(R.layout.view_video_detail_header, this);
		findViews(view);
		registerListener();
	}

	private void findViews(View view) {
		tvFrontDesc = (TextView) view.findViewById(R.id.tvDescFront);
		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		
		ivHeader = (RoundImageView) findViewById(R.id.ivIcon);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvRecipeName = (TextView) findViewById(R.id.tvRecipeName);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvComplexity = (TextView) findViewById(R.id.tvComplexity);
		tvTime = (TextView) findViewById(R.id.tvTime);
		
		lineBefore = findViewById(R.id.lineBefore);
		lineBefore1 = findViewById(R.id.lineBefore1);
		
	}

	public void registerListener() {
		// userId is read when the avatar is tapped, not when the listener is set. Until setData
		// has run with a non-null title area, the extra is sent as null.
		ivHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), UserCenterActivity.class);
				intent.putExtra("EXTRA_KEY_STRING", "RecipeDetail");
				intent.putExtra("EXTRA_USER_ID", userId);
				getContext().startActivity(intent);
			}
		});
	}

	public void setData(RecipeDetail.TitleArea titleArea) {
		// A null title area leaves every field, the visibility of the description and the stored
		// userId exactly as they were.
		if (titleArea == null) {
			return;
		}
		// When there is no picture URL, no load is started and the image view keeps whatever it
		// showed before.
		if (!TextUtils.isEmpty(titleArea.userPicURL)) {
			Picasso.with(getContext()).load(titleArea.userPicURL).placeholder(R.drawable.header)
					.error(R.drawable.header).into(ivHeader);
		}
		tvNickName.setText(StringUtil.null2EmptyString(titleArea.nickname));
		tvRecipeName.setText(StringUtil.null2EmptyString(titleArea.recipeName));
		tvCategory.setText("分类：" + titleArea.classify);
		tvComplexity.setText("难度：" + titleArea.complexity);
		tvTime.setText("耗时：" + titleArea.duration);

		// The description and both separator lines are shown or hidden together, so no separator
		// appears around an empty gap.
		if (!TextUtils.isEmpty(titleArea.commentBefore)) {
			tvFrontDesc.setText(StringUtil.null2EmptyString(titleArea.commentBefore));
			tvFrontDesc.setVisibility(View.VISIBLE);
			lineBefore.setVisibility(View.VISIBLE);
			lineBefore1.setVisibility(View.VISIBLE);
		} else {
			tvFrontDesc.setVisibility(View.GONE);
			lineBefore.setVisibility(View.GONE);
			lineBefore1.setVisibility(View.GONE);
		}
		userId = titleArea.userID;
	}

	public void setEquipmentAreas(List<RecipeDetail.EquipmentArea> equipmentAreas) {
		// A null or empty list adds nothing. Otherwise exactly one tool view holding the whole
		// list is appended.
		if (equipmentAreas != null && equipmentAreas.size() > 0) {
			RecipeDetailToolView toolView = new RecipeDetailToolView(getContext());
			toolView.setEquipmentAreas(equipmentAreas);
			llContainer.addView(toolView);
		}
	}

	public void setMouldAreas(List<RecipeDetail.MouldArea> mouldAreas) {
		if (mouldAreas != null && mouldAreas.size() > 0) {
			RecipeDetailToolView mouldToolView = new RecipeDetailToolView(getContext());
			mouldToolView.setVideoMouldArea(mouldAreas);
			llContainer.addView(mouldToolView);
		}
	}

	public void setQuantity(String quantity, String unit) {
		if (!TextUtils.isEmpty(quantity)) {
			RecipeDetailQuantityView quantityView = new RecipeDetailQuantityView(getContext());
			// A null or empty unit is passed on as an empty string. The plus and minus controls
			// are hidden, so the quantity here is display only.
			quantityView.setData(quantity, TextUtils.isEmpty(unit) ? "" : unit);
			quantityView.hidePlusAndMinus();
			llContainer.addView(quantityView);
		}
	}

	public void setMaterialAreas(List<RecipeDetail.MaterialArea> materialAreas) {
		if (materialAreas != null && materialAreas.size() > 0) {
			// Each material area adds its own tool view, titled with its name. Areas with a null
			// or empty content list are skipped, so 3 areas where 1 is empty add 2 views.
			for (int i = 0; i < materialAreas.size(); i++) {
				RecipeDetail.MaterialArea meterialArea = materialAreas.get(i);
				if (meterialArea.contentList != null && meterialArea.contentList.size() > 0) {
					RecipeDetailToolView toolView = new RecipeDetailToolView(getContext());
					toolView.setMaterialContents(meterialArea.contentList, meterialArea.materialAreaName);
					llContainer.addView(toolView);
				}
			}
		}

	}

}
