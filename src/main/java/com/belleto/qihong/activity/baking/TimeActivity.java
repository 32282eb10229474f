/*
 * Presents a bottom-anchored hour and minute picker and returns the chosen duration in seconds.
 * onCreate fills the PickerView with hours 0 to 23 and minutes 0 to 59 and registers its confirm
 * listener. It then sizes the window to full width and to the picker's natural height. On confirm,
 * processTime turns the selection into seconds and returns it as the "time" extra with RESULT_OK,
 * then finishes with a slide-out animation.
 */
package com.belleto.qihong.activity.baking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.compoment.PickerView;
import com.belleto.qihong.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeActivity extends BaseActivity {
	private PickerView pickerView;
	private ProgressDialog progressDialog;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time);
		isHeaderTitleBarVisible(false);
		pickerView = (PickerView) findViewById(R.id.pvTime);
		setUp();
		registenerListener();
		// Called after the picker is filled, so the measured height reflects its data.
		setDialogView(getWindow());
	}

	private void setUp() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		initData();
	}

	private void initData() {
		List<Integer> listHour = new ArrayList<Integer>();
		List<Integer> listMinus = new ArrayList<Integer>();
		// 添加父列表数据
		for (int i = 0; i < 24; ++i) {
			listHour.add(i);
		}
		// 添加子列表数据
		for (int i = 0; i < 60; ++i) {
			listMinus.add(i);
		}
		// 设置时间数据
		pickerView.setTimeData(listHour, listMinus);
	}

	// 测量pickerView在不限制宽高时的高度（px）
	private int getPickerViewHeight() {
		// UNSPECIFIED specs let the picker report its natural height with no parent limit.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		pickerView.measure(w, h);
		return pickerView.getMeasuredHeight();
	}

	/**
	 * 设置Dialog的宽高属性
	 * 
	 * @param window
	 *            dialog相关的Window
	 */
	public void setDialogView(Window window) {
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = getPickerViewHeight();
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
	}

	private void registenerListener() {
		pickerView.setOnChoiceItemListener(new PickerView.ChoiceItemListener() {

			@Override
			public void onClickConfirm(PickerView pickerView,
					String parentName, String childName, String distinguish) {
				processTime(parentName, childName, distinguish);
			}
		});
	}

	protected void processTime(String parentName, String childName,
			String distinguish) {
		// The picker names must be numeric strings, or Integer.valueOf throws
		// NumberFormatException.
		int hour = Integer.valueOf(parentName);
		int minus = Integer.valueOf(childName);

		// Converts the choice to seconds, e.g. 1 hour 30 minutes gives 3600 + 1800 = 5400.
		int time = hour * 60 * 60 + minus * 60;
		// With "1" a zero duration is rejected and the picker stays open. With "0" the result is
		// forced to 0. Any other value returns the computed time.
		if (distinguish.equals("1")) {
			if (time == 0) {
				ToastUtil.show(this, "请选择定时时间");
				return;
			}
		} else if (distinguish.equals("0")) {
			time = 0;
		}

		// 时间单位为秒
		Intent intent = new Intent(this, RecipeDetailActivity.class);
		intent.putExtra("time", time);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish, so the closing screen slides out with no enter animation.
		overridePendingTransition(0, R.anim.slide_out);
	}
}
