/*
 * Builds one titled section of a recipe's detail screen: a heading plus a vertical list of
 * ToolItemView rows for equipment, moulds or material contents. Each setter sets the heading and
 * appends rows to llContainer, and no setter removes earlier rows, so a view is meant to be filled
 * once. For materials, the starting quantity strings are copied into quantities. The two update
 * methods rescale from that copy, rewrite the MaterialContent objects and rebind the matching row
 * by index.
 */
package com.belleto.qihong.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.recipe.MouldListActivity;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class RecipeDetailToolView extends LinearLayout {

    private TextView tvName;
    private LinearLayout llContainer;
    private LinearLayout llCommonMould;
    private ArrayList<ToolItemView> toolItemViews;
    private ArrayList<RecipeDetail.MaterialArea.MaterialContent> materialContents;
    private ArrayList<String> quantities;

    private RoundImageView ivIcon;
    private TextView tvMouldName;

    public RecipeDetailToolView(Context context) {
        super(context);
        initView();
    }

    public RecipeDetailToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Passing this as the inflate root attaches the layout's children directly under this
     * LinearLayout, so the lookups below find them on the returned view.
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_recipe_detail_tool, this);
        tvName = (TextView) view.findViewById(R.id.tvName);
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        llCommonMould = (LinearLayout) view.findViewById(R.id.llCommonMould);
        ivIcon = (RoundImageView) view.findViewById(R.id.ivIcon);
        tvMouldName = (TextView) view.findViewById(R.id.tvMouldName);
    }

    /**
     * A null or empty list returns before the title is set, so the heading keeps its layout text
     * and no rows are added.
     */
    public void setEquipmentAreas(List<RecipeDetail.EquipmentArea> equipmentAreas) {
        if (equipmentAreas == null || equipmentAreas.size() <= 0) {
            return;
        }

        tvName.setText("器具表");
        if (equipmentAreas != null) {
            for (int i = 0; i < equipmentAreas.size(); i++) {
                final RecipeDetail.EquipmentArea data = equipmentAreas.get(i);
                ToolItemView itemView = new ToolItemView(getContext());
                itemView.setEquipmentArea(data);
                llContainer.addView(itemView);
            }
        }
    }

    public void setMouldArea(List<RecipeDetail.MouldArea> mouldAreas) {
        if (mouldAreas == null || mouldAreas.size() <= 0) {
            return;
        }

        tvName.setText("模具表");
        if (mouldAreas != null) {
            // Only index 0 is read, so exactly one row appears however many moulds are passed; the
            // size check above guarantees that index exists.
            for (int i = 0; i < 1; i++) {
                final RecipeDetail.MouldArea data = mouldAreas.get(i);
                ToolItemView itemView = new ToolItemView(getContext());
                itemView.setIconIntoVisible(true);
                // Tapping the row opens MouldListActivity with the mould's ID, and the result
                // returns to the hosting Activity's onActivityResult under request code 102. The
                // cast needs this view's context to be an Activity.
                itemView.setMouldArea(data, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), MouldListActivity.class);
                        intent.putExtra("MouldID", data.mouldID);
                        ((Activity) getContext()).startActivityForResult(intent, 102);
                    }
                });
                llContainer.addView(itemView);
            }
        }
    }

    public void setVideoMouldArea(List<RecipeDetail.MouldArea> mouldAreas) {
        if (mouldAreas == null || mouldAreas.size() <= 0) {
            return;
        }

        tvName.setText("模具表");
        if (mouldAreas != null) {
            for (int i = 0; i < 1; i++) {
                final RecipeDetail.MouldArea data = mouldAreas.get(i);
                ToolItemView itemView = new ToolItemView(getContext());
                itemView.setIconIntoVisible(true);
                // Builds the same single first-mould row as setMouldArea, but without the tap that
                // opens the mould list.
                itemView.setVideoMouldArea(data);
                llContainer.addView(itemView);
            }
        }
    }

    public void setMaterialContents(List<RecipeDetail.MaterialArea.MaterialContent> materialContents, String name) {
        if (materialContents == null || materialContents.size() <= 0) {
            return;
        }
        // Fresh tracking lists are made on each call, but rows already in llContainer stay. A
        // second call therefore shows old and new rows, while updates reach only the new ones.
        toolItemViews = new ArrayList<>();
        this.materialContents = new ArrayList<>();

        tvName.setText(name);

        // Snapshots the starting quantities before any update rewrites materialContent.quantity.
        // Both update methods scale from this copy, so repeated rescaling does not compound.
        initQuantities(materialContents);
        if (materialContents != null) {
            for (int i = 0; i < materialContents.size(); i++) {
                RecipeDetail.MaterialArea.MaterialContent data = materialContents.get(i);
                // Stores the caller's own object references, so the updates below also change the
                // caller's data.
                this.materialContents.add(data);
                ToolItemView itemView = new ToolItemView(getContext());
                itemView.setMaterialContent(data);
                llContainer.addView(itemView);
                toolItemViews.add(itemView);
            }
        }
    }

    /**
     * Rescales each material from a count of startNum to nowNum: the original is divided by
     * startNum, then multiplied by nowNum. Needs setMaterialContents to have run with a non-empty
     * list, since toolItemViews and quantities are null before that. Example: original "30",
     * startNum 2, nowNum 3 gives 15, then 45. That is above 10, so it goes through round1 and an
     * int cast before becoming text; a result of 3.0 is kept as the double's text "3.0".
     */
    public void updateQuantity(int nowNum, int startNum) {
        for (int i = 0; i < toolItemViews.size(); i++) {

            RecipeDetail.MaterialArea.MaterialContent materialContent = materialContents.get(i);
            double per = MathUtil.divide(quantities.get(i), startNum + "");
            double quantity = MathUtil.multiply(per + "", nowNum + "");
            if (quantity > 10) {
                materialContent.quantity = (int)MathUtil.round1(quantity) + "";
            } else {
                materialContent.quantity = quantity + "";
            }

            ToolItemView toolItemView = toolItemViews.get(i);
            toolItemView.setMaterialContent(materialContent);
        }
    }

    /**
     * Multiplies each original quantity by coefficient, given as decimal text, rounds with
     * MathUtil.round and stores the text. It has the same precondition as updateQuantity. Index i
     * means the same material in toolItemViews, materialContents and quantities, because all three
     * were filled in one loop.
     */
    public void updateMaterialQuantity(String coefficient) {
        for (int i = 0; i < toolItemViews.size(); i++) {
            RecipeDetail.MaterialArea.MaterialContent materialContent = materialContents.get(i);
            materialContent.quantity = MathUtil.round(MathUtil.multiply(quantities.get(i) + "", coefficient)) + "";

            ToolItemView toolItemView = toolItemViews.get(i);
            toolItemView.setMaterialContent(materialContent);
        }
    }

    private void initQuantities(List<RecipeDetail.MaterialArea.MaterialContent> materialContents) {
        quantities = new ArrayList<>();
        for (RecipeDetail.MaterialArea.MaterialContent materialContent : materialContents) {
            quantities.add(materialContent.quantity);
        }
    }
}
