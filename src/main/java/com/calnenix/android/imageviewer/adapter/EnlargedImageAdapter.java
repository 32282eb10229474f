package com.calnenix.android.imageviewer.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * LargeDetailViewPager 的页面适配器：container 为翻页控件本身，
 * instantiateItem 把页面加到 container 里并返回代表该页的对象，destroyItem 把它移除。
 */
public abstract class EnlargedImageAdapter {

	/**
	 * 页数
	 */
	public abstract int getCount();

	/**
	 * 一次页面增删开始前调用
	 */
	public void startUpdate(View container) {
	}

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	/**
	 * 一次页面增删结束后调用
	 */
	public void finishUpdate(View container) {
	}

	/**
	 * view 是否是 instantiateItem 返回的 object 对应的页面
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		return null;
	}
}
