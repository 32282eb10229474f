/*
 * One entry in a filter bar, showing either a sort order or a subcategory. It keeps that object as
 * its view tag and marks selection with the selected state and orange text. setOrder and
 * setSubCategory fill it. updateOrderView and updateCategoryView later recompute the highlight by
 * comparing the tag's ID with the chosen item's. An order entry ignores category updates, and the
 * reverse also holds.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Category;
import com.belleto.qihong.util.StringUtil;

/**
 * 筛选栏里的一项 (排序或分类). 它的 tag 是自己的 Order 或 SubCategory, RecipeFilterView 点击时读取.
 */
public class ItemFilterView extends LinearLayout {
    /**
     * Label inside the inflated layout; its colour follows the selection.
     */
    private TextView tvLabel;

    public ItemFilterView(Context context) {
        super(context);
        initView();
    }

    public ItemFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, the layout's children are attached directly into this
        // LinearLayout.
        View view = inflater.inflate(R.layout.view_filter_item, this);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
    }

    public void setOrder(Category.Order order, boolean isSelected) {
        // Set even when null. A null order clears the tag, keeps the old label text, and makes
        // later updateOrderView calls do nothing.
        setTag(order);
        if (order != null) {
            tvLabel.setText(StringUtil.null2EmptyString(order.orderByName));
        }
        setItemSelected(isSelected);
    }

    public void setSubCategory(Category.SubCategory subCategory, boolean isSelected) {
        // Same handling as setOrder: a null subcategory clears the tag and keeps the previous
        // label.
        setTag(subCategory);
        if (subCategory != null) {
            tvLabel.setText(StringUtil.null2EmptyString(subCategory.category2Name));
        }
        setItemSelected(isSelected);
    }

    /**
     * 排序项: id 与选中的相同时高亮
     */
    public void updateOrderView(Category.Order selected) {
        Object tag = getTag();
        // A null selection leaves the highlight unchanged. For example, with tag ID "2", a
        // selection of "2" turns orange and "3" turns black. A tag with a null ID is never
        // highlighted.
        if (tag instanceof Category.Order && selected != null) {
            String id = ((Category.Order) tag).orderByID;
            setItemSelected(id != null && id.equals(selected.orderByID));
        }
    }

    /**
     * 分类项: id 与选中的相同时高亮
     */
    public void updateCategoryView(Category.SubCategory selected) {
        Object tag = getTag();
        if (tag instanceof Category.SubCategory && selected != null) {
            // Subcategories match on category2ID in the same way orders match on orderByID.
            String id = ((Category.SubCategory) tag).category2ID;
            setItemSelected(id != null && id.equals(selected.category2ID));
        }
    }

    private void setItemSelected(boolean isSelected) {
        setSelected(isSelected);
        // Orange when selected, black otherwise, read from colour resources.
        tvLabel.setTextColor(getResources().getColor(isSelected ? R.color.orange : R.color.black));
    }
}
