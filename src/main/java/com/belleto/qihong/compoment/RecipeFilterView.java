/*
 * A filter panel with two rows of ItemFilterView choices, sort orders and sub-categories, plus a
 * submit button. Each row's pending choice lives in the tag of that row's container. Tapping an
 * item stores its Order or SubCategory there and redraws only that row. Submit copies both tags
 * into currentOrder and currentCategory and hands them to the listener. The tags start out holding
 * currentOrder and currentCategory, which begin as defaults with ID "0".
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Category;

public class RecipeFilterView extends LinearLayout {

    private LinearLayout llOrder;
    private LinearLayout llCategory;
    private Button btnSubmit;

    private Category.Order currentOrder;
    private Category.SubCategory currentCategory;

    private OnClickFilterItemListener listener;

    public RecipeFilterView(Context context) {
        super(context);
        initView();
    }

    public RecipeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_recipe_filter, this);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        llOrder = (LinearLayout) view.findViewById(R.id.llOrder);
        llCategory = (LinearLayout) view.findViewById(R.id.llCategory);
        initFilterData();
        registerListener();
    }

    /**
     * Nothing is read or stored when no listener is set. If a row's list was empty in
     * setFilterData, its tag was never set, and null is passed for that side.
     */
    private void registerListener() {
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    currentCategory = (Category.SubCategory) llCategory.getTag();
                    currentOrder = (Category.Order) llOrder.getTag();
                    listener.clickItem(currentCategory, currentOrder);
                }
            }
        });
    }

    /**
     * These defaults are the starting selection of both rows; setFilterData puts these same
     * objects into the row tags.
     */
    private void initFilterData() {
        currentCategory = new Category.SubCategory();
        currentCategory.category2ID = "0";
        currentOrder = new Category.Order();
        currentOrder.orderByID = "0";
    }

    public void setFilterData(Category category) {
        if (category == null) {
            return;
        }
        // The whole Category is kept on this view's own tag.
        setTag(category);

        if (category.orderList != null && category.orderList.size() > 0) {
            for (int i = 0; i < category.orderList.size(); i++) {
                Category.Order order = category.orderList.get(i);
                ItemFilterView itemFilterView = new ItemFilterView(getContext());
                addListener(itemFilterView);
                // The first order item gets true and every later one gets false.
                itemFilterView.setOrder(order, i==0 ? true : false);
                llOrder.addView(itemFilterView);
            }
            // Seeds the row's pending choice with currentOrder, so submitting without a tap
            // returns it.
            llOrder.setTag(currentOrder);
        }

        if (category.categroyList != null && category.categroyList.size() > 0) {
            for (int i = 0; i < category.categroyList.size(); i++) {
                Category.SubCategory subCategory = category.categroyList.get(i);
                ItemFilterView itemFilterView = new ItemFilterView(getContext());
                itemFilterView.setSubCategory(subCategory, i==0 ? true : false);
                addListener(itemFilterView);
                llCategory.addView(itemFilterView);
            }
            llCategory.setTag(currentCategory);
        }
            // Passes currentCategory and currentOrder to the update method of every item in both
            // rows.
            updateFilterView(currentCategory, currentOrder);
    }

    /**
     * The clicked item's tag decides which row changes: a SubCategory replaces llCategory's
     * pending choice and an Order replaces llOrder's. The other argument stays null, so
     * updateFilterView redraws only the affected row. A tag of any other type changes nothing.
     */
    private void addListener(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                Category.SubCategory subCategory = null;
                Category.Order order = null;
                if (object instanceof Category.SubCategory) {
                    subCategory = (Category.SubCategory) object;
                    llCategory.setTag(subCategory);
                } else if (object instanceof Category.Order) {
                    order = (Category.Order) object;
                    llOrder.setTag(order);
                }
                updateFilterView(subCategory, order);
            }
        });
    }

    /**
     * 不更新filter数据，直接刷新ui
     */
    public void updateFilterView() {
        // Redraws with the last submitted choices, or the defaults, and leaves the row tags alone,
        // so a later submit still sends any choices tapped since.
        updateFilterView(currentCategory, currentOrder);
    }

    /**
     * 按选中项刷新ui
     */
    private void updateFilterView(Category.SubCategory subCategory, Category.Order order) {
        // A null argument skips that row entirely. Every child of both rows is cast to
        // ItemFilterView, so only such views may be added to llCategory and llOrder.
        if (subCategory != null) {
            if (llCategory != null) {
                int childCount = llCategory.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ItemFilterView itemFilterView = (ItemFilterView) llCategory.getChildAt(i);
                    itemFilterView.updateCategoryView(subCategory);
                }
            }
        }

        if (order != null) {
            if (llOrder != null) {
                int childCount = llOrder.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ItemFilterView itemFilterView = (ItemFilterView) llOrder.getChildAt(i);
                    itemFilterView.updateOrderView(order);
                }
            }
        }
    }

    public interface OnClickFilterItemListener {
        public void clickItem(Category.SubCategory subCategory, Category.Order order);
    }

    /**
     * Only one listener is held: setting it again replaces it, and null makes submit do nothing.
     */
    public void setOnClickFilterItemListener(OnClickFilterItemListener listener) {
        this.listener = listener;
    }
}
