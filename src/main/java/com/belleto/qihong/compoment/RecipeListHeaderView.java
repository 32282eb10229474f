/*
 * A list header that shows a RecommendList's album through an embedded RecipeItemView and, below
 * it, the list's text content when there is any.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.RecommendList;

/**
 * listview的header
 */
public class RecipeListHeaderView extends LinearLayout {
    private RecipeItemView itemView;
    private TextView tvContent;

    public RecipeListHeaderView(Context context) {
        super(context);
        initView();
    }

    public RecipeListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_recipe_list_header, this);
        itemView = (RecipeItemView)
                view.findViewById(R.id.recipeItemView);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
    }

    /**
     * A null list changes nothing. Empty content hides tvContent with GONE so it takes no space,
     * and non-empty content makes it visible again, so the header can be rebound either way.
     */
    public void setData(RecommendList recommendList) {
        if (recommendList != null) {
            itemView.setRecommendHead(recommendList);
            if (!TextUtils.isEmpty(recommendList.content)) {
                tvContent.setVisibility(VISIBLE);
                tvContent.setText(recommendList.content);
            } else {
                tvContent.setVisibility(GONE);
            }
        }

    }
}
