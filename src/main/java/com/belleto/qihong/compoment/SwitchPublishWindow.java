/*
 * Shows a full-width pop-up menu of four publish choices plus a cancel icon. The constructor
 * inflates the layout, finds the five views, and sets the window's size, focus, animation and
 * background. It then gives every view the caller's single click listener, so that listener must
 * tell the choices apart by view. Dismissing the window by any route finishes the host activity.
 */
package com.belleto.qihong.compoment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belleto.qihong.R;

/**
 * 点击加号切换，选择文字、图片、烘焙
 */
public class SwitchPublishWindow extends PopupWindow {

	private View menuView;
	private TextView tvTxt;// 图文记录
	private TextView tvPhotoAlbum;// 从相册选择
	private TextView tvTakePhoto;// 拍照
	private TextView tvBaking;// 烘焙
	private ImageView ivCancel;

	@SuppressLint("InflateParams")
	public SwitchPublishWindow(Activity activity, View.OnClickListener listener) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because a pop-up window, not a view tree, hosts the layout; that
		// is why InflateParams is suppressed.
		menuView = inflater.inflate(R.layout.view_switch_publish_window, null);
		setContentView(menuView);
		findViewsAndInit(menuView);
		registerListener(listener);
		finishActivityOnDismiss(activity);
	}

	/**
	 * 寻找View及控件初始化
	 */
	private void findViewsAndInit(View view) {
		tvTxt = (TextView) view.findViewById(R.id.tvTxt);
		tvPhotoAlbum = (TextView) view.findViewById(R.id.tvPhotoAlbum);
		tvTakePhoto = (TextView) view.findViewById(R.id.tvTakePhoto);
		tvBaking = (TextView) view.findViewById(R.id.tvBaking);
		ivCancel = (ImageView) view.findViewById(R.id.ivCancel);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popupwindow_anim_style);
		// The literal is octal zero, so the background colour is fully transparent.
		ColorDrawable dw = new ColorDrawable(00000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * 注册监听器
	 */
	private void registerListener(View.OnClickListener listener) {
		tvTxt.setOnClickListener(listener);
		tvPhotoAlbum.setOnClickListener(listener);
		tvTakePhoto.setOnClickListener(listener);
		tvBaking.setOnClickListener(listener);
		ivCancel.setOnClickListener(listener);
	}

	private void finishActivityOnDismiss(final Activity activity) {
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including one the caller's listener triggers, so
				// closing the menu also closes the activity that showed it.
				activity.finish();
			}
		});
	}
}
