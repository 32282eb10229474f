/*
 * Shows a location row with a title and a snippet line, plus a second binding that shows only the
 * title in a larger blue style.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.util.StringUtil;

public class CurrentLocationItemView extends LinearLayout {

	private TextView tvTitle;
	private TextView tvSnippet;

	public CurrentLocationItemView(Context context) {
		super(context);
		initView();
	}

	public CurrentLocationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.view_current_location_item, this);
		findViews(view);
	}

	private void findViews(View view) {
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvSnippet = (TextView)view.findViewById(R.id.tvSnippet);
	}

	public void setData(String title, String snippet) {
		tvTitle.setText(StringUtil.null2EmptyString(title));
		tvSnippet.setText(StringUtil.null2EmptyString(snippet));
	}

	/**
	 * Title-only form. It adds 15 px of padding above and below, sets 17 sp text in the blue
	 * colour resource, and hides the snippet line.
	 */
	public void setData(String title) {
		tvTitle.setText(StringUtil.null2EmptyString(title));
		tvTitle.setPadding(0, 15, 0, 15);
		tvTitle.setTextSize(17);
		tvTitle.setTextColor(getResources().getColor(R.color.blue));
		tvSnippet.setVisibility(View.GONE);
	}

}
