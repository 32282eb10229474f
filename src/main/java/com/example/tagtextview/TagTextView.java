/*
 * Provides a ViewGroup that shows a list of strings as padded, clickable TextView tags, wrapping
 * them into rows. addView or addViewSmall build the children and store them in the shared tvs
 * array. onMeasure then sums row heights and onLayout places each child, both with the same wrap
 * rule and the spacing fields. Clicks go to the registered listener, through the text-and-URL
 * callback when a URL list was given and the view-and-text callback otherwise.
 */
package com.example.tagtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class TagTextView extends ViewGroup {

	/**
	 * Gap in pixels added after each tag in a row; vertialSpace is the gap added between rows.
	 */
	int horizenSpace = 10;
	int vertialSpace = 10;
	private Context context;
	/**
	 * Replaced on every rebuild; click handlers look up their tag by the index captured when it
	 * was created.
	 */
	TextView[] tvs;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性集
	 * @param txtList
	 *            显示文本list
	 * @param urlList
	 *            tag对应的网络地址
	 */
	public TagTextView(Context context, AttributeSet attrs,
			ArrayList<String> txtList, ArrayList<String> urlList) {
		// Children are built here only when both lists are non-null; otherwise the view starts
		// empty until a setter is called.
		super(context, attrs);
		this.context = context;
		if (txtList != null && urlList != null)
			// 显示控件
			addView(txtList, urlList);
	}

	public TagTextView(Context context, AttributeSet attrs) {
		this(context, attrs, null, null);
	}

	public TagTextView(Context context, ArrayList<String> txtList,
			ArrayList<String> urlList) {
		this(context, null, txtList, urlList);
	}

	/**
	 * Builds the larger tags (padding 20/10, text size 14). A click reports text and URL when
	 * urlList is non-null and the view and text when it is null, so the URL list must be at least
	 * as long as the text list.
	 */
	private void addView(final ArrayList<String> txtList,
			final ArrayList<String> urlList) {
		// 生成对应数量的textview
		tvs = new TextView[txtList.size()];
		for (int i = 0; i < txtList.size(); i++) {
			final int num = i;
			tvs[i] = new TextView(context);
			tvs[i]
					.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			tvs[num].setText(txtList.get(num));
			tvs[num].setBackgroundResource(R.drawable.comment_bg);
			tvs[num].setTextColor(getResources().getColor(R.color.black));
			tvs[num].setPadding(20, 10, 20, 10);
			tvs[num].setTextSize(14);
			tvs[num].setGravity(Gravity.CENTER);
			tvs[num].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						if (urlList == null) {
							// 只有文本
							listener.onClickTagText(tvs[num], txtList.get(num));
						} else {
							listener.onClickTagText(txtList.get(num), urlList
									.get(num));
						}
					}
				}
			});
			addView(tvs[i]);
		}
	}
	
	/**
	 * Builds the smaller tags (padding 10/5, text size 13); their clicks always use the
	 * view-and-text callback.
	 */
	private void addViewSmall(final ArrayList<String> txtList) {
		// 生成对应数量的textview
		tvs = new TextView[txtList.size()];
		for (int i = 0; i < txtList.size(); i++) {
			final int num = i;
			tvs[i] = new TextView(context);
			tvs[i]
					.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			tvs[num].setText(txtList.get(num));
			tvs[num].setBackgroundResource(R.drawable.comment_bg);
			tvs[num].setTextColor(getResources().getColor(R.color.black));
			tvs[num].setPadding(10, 5, 10, 5);
			tvs[num].setTextSize(13);
			tvs[num].setGravity(Gravity.CENTER);
			tvs[num].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null)
							listener.onClickTagText(tvs[num], txtList.get(num));
				}
			});
			addView(tvs[i]);
		}
	}
	

	/**
	 * 设置tag的内容
	 * 
	 * @param txtList
	 */
	public void setTextList(final ArrayList<String> txtList) {
		// A null list is ignored and the current tags stay; otherwise old children are removed
		// before rebuilding and requestLayout remeasures.
		if (txtList != null) {
			removeAllViewByTagTextView();
			addViewSmall(txtList);
			requestLayout();
		}
	}

	/**
	 * view的布局。开始布置。
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 获取ViewGroup的测量后的总宽度
		int mViewGroupWidth = getMeasuredWidth();

		printLog("t:" + t);

		// 循环控制子View的位置
		int mPainterPosX = 0;
		int mPainterPosY = 0;
		// 获得该ViewGroup中子View的个数
		int childCount = this.getChildCount();
		// 控制子View的位置
		for (int i = 0; i < childCount; i++) {
			View childView = this.getChildAt(i);
			int width = childView.getMeasuredWidth();
			int height = childView.getMeasuredHeight();
			// 判断是否超出父ViewGroup的宽度了
			// 如果超出则换行画
			if ((mPainterPosX + width) > mViewGroupWidth) {
				mPainterPosX = 0;
				// The new row starts below the previous one by the height of the child that
				// wrapped, not the tallest child of the finished row.
				mPainterPosY += vertialSpace + height;
			}

			childView.layout(mPainterPosX, mPainterPosY, mPainterPosX + width,
					mPainterPosY + height);

			mPainterPosX += horizenSpace + width;
		}
	}

	/**
	 * 高度和宽度
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 步骤：
		// 1:Measure子View
		// 2：按行累加子View需要的高度
		// 3：用算出的高度交给父类保存自己的宽和高

		// 获取容器宽
		int W = MeasureSpec.getSize(widthMeasureSpec);

		// 临时的宽和高变量
		int width = 0;
		int height = 0;
		// 遍历子view
		int childCount = this.getChildCount(); // 容器内子view的数量
		// Mirrors onLayout's wrap rule so the measured height matches where children are placed;
		// with no children the height stays 0.
		for (int i = 0; i < childCount; i++) { // 遍历子view
			View child = this.getChildAt(i);
			// 先调用measureChild进行单个子view的测量
			this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// 获取测量后的宽和高
			int _w = child.getMeasuredWidth();
			int _h = child.getMeasuredHeight();

			printLog("_w:" + _w + ",_h:" + _h);

			// 第一个子view的高度作为第一行的高度
			if (i == 0) {
				height += _h;
			}
			// After a wrap the running width is the child plus one gap, as in onLayout where the
			// next x becomes width + horizenSpace.
			if ((width + _w) > W) { // 超出容器宽度则换行
				// 重设高度和宽度值, 与onLayout一样算上横向间距
				width = _w + horizenSpace;
				height += vertialSpace + _h;
			} else {

				width += horizenSpace + _w;
			}

		}
		// The summed height is resolved against the parent's height spec and passed as EXACTLY,
		// while the width spec is passed through unchanged.
		printLog("height:" + height);

		// 最后是根据测量的结果，来决定自己整个容器的宽和高
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY)); // 行数累加和高度值
	}

	/**
	 * Which of the two overloads is called depends on whether the tags were built with a URL list.
	 */
	public interface TagTextViewListener {
		// 只有文本时回调
		public void onClickTagText(TextView tagTextView, String src);

		// 文本带对应地址时回调
		public void onClickTagText(String src, String href);
	}

	/**
	 * When null, tag clicks are ignored.
	 */
	private TagTextViewListener listener;

	private void printLog(Object o) {
		Log.d("TagTextView", o.toString());
	}

	/**
	 * 设置对应的text数据和url地址，为点击事件做准备
	 * 
	 * @param txtList
	 * @param urlList
	 */
	public void setTextListAndUrlList(final ArrayList<String> txtList,
			final ArrayList<String> urlList) {
		// Unlike the constructor, urlList may be null here, in which case clicks use the
		// view-and-text callback.
		if (txtList != null) {
			removeAllViewByTagTextView();
			addView(txtList, urlList);
			requestLayout();
		}
	}

	/**
	 * 移除界面上所有的view
	 */
	public void removeAllViewByTagTextView() {
		// Only removes the child views; tvs still holds the old array until the next build
		// replaces it.
		removeAllViews();
	}

	/**
	 * 设置listener
	 * 
	 * @param listener
	 *            监听事件
	 */
	public void setOnTagTextViewListener(TagTextViewListener listener) {

		this.listener = listener;

	}
}
