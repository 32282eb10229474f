/*
 * A list footer that inflates its layout into itself and looks up its tvLessonCategory text; it
 * has no setters, so what it shows comes only from the layout.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

/**
 * listview的footer
 */
public class RecommendFooterView extends LinearLayout {
    private TextView tvLessonCategory;
    public RecommendFooterView(Context context) {
        super(context);
        initView();
    }

    public RecommendFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout directly under this LinearLayout.
        View view = layoutInflater.inflate(R.layout.view_recommand_footer, this);
        findViews(view);
    }

    private void findViews(View view) {
        tvLessonCategory = (TextView) view.findViewById(R.id.tvLessonCategory);
    }
}
