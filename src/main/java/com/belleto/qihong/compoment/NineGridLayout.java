/*
 * Custom ViewGroup that turns a list of images into square ImageView children and positions them
 * itself. setImageData rebuilds the children, chooses the column count and wires each child's
 * click to open ImageViewerActivity with the full-size URL list and the tapped index. onMeasure
 * and onLayout both derive the cell size from the current width and rely on the columns field that
 * setImageData sets.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.util.AndroidUtil;
import com.calnenix.android.imageviewer.activity.ImageViewerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 九宫格图片: 最多9张缩略图, 每行3张 (4张时每行2张), 正方形格子. 点击一张打开大图浏览, 从点击的那张开始.
 */
public class NineGridLayout extends ViewGroup {
	private static final int MAX_COUNT = 9;

	/** 格子间距 */
	private int gap;
	private int columns = 3;
	private ArrayList<Image> images;

	public NineGridLayout(Context context) {
		super(context);
		init();
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gap = AndroidUtil.dip2px(getContext(), 5);
	}

	/**
	 * 设置图片, 缩略图用 picurl, 大图浏览用 picURL2
	 */
	public void setImageData(ArrayList<Image> imgs) {
		images = imgs;
		removeAllViews();
		if (imgs == null || imgs.isEmpty()) {
			requestLayout();
			return;
		}
		int count = Math.min(imgs.size(), MAX_COUNT);
		// Four images use two columns, giving a 2x2 grid; any other count up to nine uses three,
		// so 5 images fill a row of 3 and then a row of 2.
		columns = count == 4 ? 2 : 3;
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = imgs.get(i).picurl;
			if (!TextUtils.isEmpty(url)) {
				Picasso.with(getContext()).load(url).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(imageView);
			} else {
				Picasso.with(getContext()).load(R.drawable.ic_default).into(imageView);
			}
			final int index = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImages(index);
				}
			});
			addView(imageView);
		}
	}

	private void showLargeImages(int index) {
		ArrayList<String> urls = new ArrayList<String>();
		// The URL list is rebuilt from the stored images at click time and capped at nine like the
		// thumbnails, so the tapped index matches a position in it.
		int count = Math.min(images.size(), MAX_COUNT);
		for (int i = 0; i < count; i++) {
			urls.add(images.get(i).picURL2);
		}
		Intent intent = new Intent(getContext(), ImageViewerActivity.class);
		intent.putExtra(ImageViewerActivity.KEY_INDEX, index);
		intent.putStringArrayListExtra(ImageViewerActivity.KEY_URLS, urls);
		getContext().startActivity(intent);
	}

	private int getCellSize(int width) {
		// 格子大小总按3列算, 4张图时也一样大
		return (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int cellSize = getCellSize(width);
		// Ceiling division: 5 children in 3 columns gives (5 + 2) / 3 = 2 rows; no children gives
		// 0 rows.
		int rows = (count + columns - 1) / columns;
		int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cellSize, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// With width 1080, no padding and a 15 px gap (5dp at density 3), cellSize is (1080 - 30)
		// / 3 = 350, so 2 rows measure 2 * 350 + 15 = 715 px.
		int height = rows == 0 ? 0 : rows * cellSize + (rows - 1) * gap;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellSize = getCellSize(r - l);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int row = i / columns;
			int column = i % columns;
			// Child 4 in three columns sits at row 1, column 1; with the numbers above its left
			// and top are both 350 + 15 = 365.
			int left = getPaddingLeft() + column * (cellSize + gap);
			int top = getPaddingTop() + row * (cellSize + gap);
			getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
		}
	}
}
