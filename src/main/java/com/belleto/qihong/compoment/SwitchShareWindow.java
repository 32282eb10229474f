/*
 * Shows a full-width pop-up sheet of four share targets and a cancel row. It is built like the
 * publish menu: inflate the layout, find the views, set size, focus, animation and a transparent
 * background, then register listeners. All five items share the caller's click listener, which
 * must tell them apart by view and do any dismissing itself. Touches on the content root are also
 * watched, so a finger lifted above the options block closes the sheet.
 */
package com.belleto.qihong.compoment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

public class SwitchShareWindow extends PopupWindow {

	private View menuView;
	private TextView tvSinaBlog;// 新浪微博
	private TextView tvWeiXinFriends;// 微信朋友
	private TextView tvWeiXinGroup;// 微信群
	private TextView tvWeiXinCollect;// 微信收藏
	private RelativeLayout rlCancel;

	@SuppressLint("InflateParams")
	public SwitchShareWindow(Activity activityContext, View.OnClickListener listener) {
		super(activityContext);
		LayoutInflater inflater = (LayoutInflater) activityContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.view_switch_share_window, null);
		setContentView(menuView);
		findAndInitView();
		registerListeners(listener);
	}

	private void findAndInitView() {
		tvSinaBlog = (TextView) menuView.findViewById(R.id.tvSinaBlog);
		tvWeiXinFriends = (TextView) menuView.findViewById(R.id.tvWeiXinFriends);
		tvWeiXinGroup = (TextView) menuView.findViewById(R.id.tvWeiXinGroup);
		tvWeiXinCollect = (TextView) menuView.findViewById(R.id.tvWeiXinCollect);
		rlCancel = (RelativeLayout) menuView.findViewById(R.id.rlCancel);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popupwindow_anim_style);
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);
	}

	private void registerListeners(View.OnClickListener listener) {
		tvSinaBlog.setOnClickListener(listener);
		tvWeiXinFriends.setOnClickListener(listener);
		tvWeiXinGroup.setOnClickListener(listener);
		tvWeiXinCollect.setOnClickListener(listener);
		rlCancel.setOnClickListener(listener);

		// 点击内容区域上方时关闭窗口
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of the options block, read on each touch so it reflects the current
				// layout.
				int height = menuView.findViewById(R.id.llAllLayout).getTop();
				int y = (int) event.getY();
				// Only the lift-off decides. With the block's top at 400, releasing at y 150
				// dismisses the sheet, while releasing at y 500 does nothing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the root is consumed, whether or not it dismisses the sheet.
				return true;
			}
		});
	}
}
