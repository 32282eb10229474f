/*
 * Row view for one recipe item, meaning a piece of equipment, a mould or a material, with a name,
 * a round icon, an optional quantity and an optional entry arrow. Each setter fills the same
 * inflated views from its own data object and loads the picture with Picasso, showing ic_default
 * while loading or on failure. Setters do nothing when given null. An empty picture URL skips the
 * load and leaves whatever icon the view already had. Only the material setter shows the quantity
 * text.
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
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * 食材说明或步骤中的工具模块
 */
public class ToolItemView extends LinearLayout {

	private TextView tvName;
	private RoundImageView ivIcon;
	private TextView tvQuantity;
	private ImageView ivInto;

	public ToolItemView(Context context) {
		super(context);
		initView();
	}

	public ToolItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated straight into this layout, so the row's children become this view's children.
		View view = inflater.inflate(R.layout.view_tool_item, this);
		tvName = (TextView) view.findViewById(R.id.tvName);
		ivIcon = (RoundImageView) view.findViewById(R.id.ivIcon);
		tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
		ivInto = (ImageView) view.findViewById(R.id.ivInto);
	}

	public void setEquipmentArea(
			com.belleto.qihong.pojo.RecipeDetail.EquipmentArea equipementArea) {
		if (null != equipementArea) {
			// The name is set as given, unlike the mould setters, which turn null into an empty
			// string.
			tvName.setText(equipementArea.equipmentName);
			if (!TextUtils.isEmpty(equipementArea.equipmentPicURL)) {
				Picasso.with(getContext())
						.load(equipementArea.equipmentPicURL)
						.placeholder(R.drawable.ic_default)
						.error(R.drawable.ic_default).into(ivIcon);
			}
		}
	}

	public void setMouldArea(
			com.belleto.qihong.pojo.RecipeDetail.MouldArea mouldArea) {
		if (null != mouldArea) {
			tvName.setText(StringUtil.null2EmptyString(mouldArea.mouldName));
			if (!TextUtils.isEmpty(mouldArea.mouldPicURL)) {
				Picasso.with(getContext()).load(mouldArea.mouldPicURL)
						.placeholder(R.drawable.ic_default)
						.error(R.drawable.ic_default).into(ivIcon);
			}
		}
	}

	public void setMouldArea(
			com.belleto.qihong.pojo.RecipeDetail.MouldArea mouldArea,
			View.OnClickListener listener) {
		if (null != mouldArea) {
			tvName.setText(StringUtil.null2EmptyString(mouldArea.mouldName));
			if (!TextUtils.isEmpty(mouldArea.mouldPicURL)) {
				Picasso.with(getContext()).load(mouldArea.mouldPicURL)
						.placeholder(R.drawable.ic_default)
						.error(R.drawable.ic_default).into(ivIcon);
			}
			// The listener is attached only when both the mould and the listener are non-null; a
			// null listener keeps any listener set earlier.
			if (null != listener) {
				this.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 设置模具显示效果
	 */
	public void setVideoMouldArea(
			com.belleto.qihong.pojo.RecipeDetail.MouldArea mouldArea) {
		// Fills the row exactly as the one-argument setMouldArea does.
		if (null != mouldArea) {
			tvName.setText(StringUtil.null2EmptyString(mouldArea.mouldName));
			if (!TextUtils.isEmpty(mouldArea.mouldPicURL)) {
				Picasso.with(getContext()).load(mouldArea.mouldPicURL)
						.placeholder(R.drawable.ic_default)
						.error(R.drawable.ic_default).into(ivIcon);
			}
		}
	}

	/**
	 * 设置进入按钮是否可见
	 */
	public void setIconIntoVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden arrow frees its space in the row.
		ivInto.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 材料内容(使用)
	 */
	public void setMaterialContent(
			com.belleto.qihong.pojo.RecipeDetail.MaterialArea.MaterialContent materialContent) {
		if (null != materialContent) {
			tvName.setText(materialContent.materialName);
			// Only this setter makes the quantity view visible; the other setters leave its
			// visibility untouched.
			tvQuantity.setVisibility(View.VISIBLE);
			// Quantity and unit are joined with no separator, so 200 and g give 200g.
			tvQuantity.setText(materialContent.quantity + materialContent.unit);
			if (!TextUtils.isEmpty(materialContent.materialPicURL)) {
				Picasso.with(getContext())
						.load(materialContent.materialPicURL)
						.placeholder(R.drawable.ic_default)
						.error(R.drawable.ic_default).into(ivIcon);
			}
		}
	}

	/**
	 * 材料内容(未使用，不做任何处理)
	 */
	public void setMaterialContent(
			com.belleto.qihong.pojo.RecipeDetail.MaterialArea.MaterialContent materialContent,
			String coefficient) {
	}
}
