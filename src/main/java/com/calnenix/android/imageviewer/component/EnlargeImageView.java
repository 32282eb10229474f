/*
 * Shows one bitmap in an ImageView with MATRIX scale type and lets callers zoom and pan it. The
 * zoom methods and panBy change only the user matrix, and each change pushes the combined display
 * matrix back with setImageMatrix. The base matrix is rebuilt whenever a bitmap is set while the
 * view has a size, or when a layout changes the size. center then moves the image back so that no
 * needless empty border shows. zoomToNoCenter leaves the image wherever the scale puts it, while
 * zoomToPoint also recenters.
 */
package com.calnenix.android.imageviewer.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的大图控件。
 * 显示矩阵 = 基础矩阵（把图片等比缩放到控件内并居中）× 用户矩阵（手势的缩放和平移）；
 * getScale() 为用户矩阵的缩放倍数，1 即刚好适应控件。
 */
public class EnlargeImageView extends ImageView {

	private static final int ANIMATION_DURATION = 300;

	/**
	 * 当前显示的图片
	 */
	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	/**
	 * 图片适应控件时的缩放倍数（相对图片原始像素），小于1表示图片比控件大
	 */
	public float mBaseZoom = 1f;
	/**
	 * 用户缩放的最小、最大倍数
	 */
	public float mMinZoom = 1f;
	public float mMaxZoom = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	/**
	 * -1 never equals a real size, so the first layout always counts as a change and builds the
	 * base matrix for a bitmap that was set before the view had a size.
	 */
	private int mThisWidth = -1;
	private int mThisHeight = -1;

	public EnlargeImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public EnlargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		if (width != mThisWidth || height != mThisHeight) {
			mThisWidth = width;
			mThisHeight = height;
			// 控件尺寸变了，重新计算适应控件的基础矩阵
			if (mBitmapDisplayed.getBitmap() != null) {
				getProperBaseMatrix(mBitmapDisplayed.getBitmap(), mBaseMatrix);
				setImageMatrix(getImageViewMatrix());
				center(true, true);
			}
		}
	}

	/**
	 * 显示图片并恢复到适应控件的大小
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageBitmapResetBase(bm, true);
	}

	/**
	 * 显示图片并重新计算基础矩阵；resetSupp 为 true 时同时清除用户的缩放和平移
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.setBitmap(bitmap);
		// Without a size the fit scale cannot be computed, so the base matrix is reset here and
		// onLayout fills it in once the size is known.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 基础矩阵与用户矩阵合成的显示矩阵
	 */
	public Matrix getImageViewMatrix() {
		// The base matrix comes first and the user matrix is applied after it, so user pans are in
		// view pixels. The same Matrix object is refilled on every call.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 用户缩放倍数
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The user matrix only ever gets uniform postScale and postTranslate, so its X scale entry
		// is the user zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 以控件中心缩放到 scale 倍
	 */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * 以(x, y)点缩放到 scale 倍，该点位置不动，然后把图片摆回控件内
	 */
	public void zoomToPoint(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
		center(true, true);
	}

	/**
	 * 以(centerX, centerY)点缩放到 scale 倍，不限倍数，也不摆回控件内（捏合过程中用）
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		float oldScale = getScale();
		if (oldScale <= 0 || scale <= 0) {
			return;
		}
		// The scale is relative: going from 2 to 3 posts a factor of 1.5 around the focus point. A
		// non-positive old or new scale returns early, so there is never a division by zero.
		float deltaScale = scale / oldScale;
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 直接设为 scale 倍，(centerX, centerY)点不动
	 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		zoomToNoCenter(scale, centerX, centerY);
	}

	/**
	 * 以(centerX, centerY)点把整个控件从 fromScale 倍缩放动画到 toScale 倍（倍数相对控件当前显示），
	 * 只是动画，不改变矩阵。
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		// Pivot values are in pixels of this view. The animation only transforms the drawing and
		// leaves both matrices as they are.
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
		animation.setDuration(ANIMATION_DURATION);
		startAnimation(animation);
	}

	/**
	 * 平移图片
	 */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 把图片摆回控件内：比控件小的方向居中，比控件大的方向不留空白边
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Maps the bitmap's bounds through the display matrix to get where the image sits on
		// screen now.
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				// An image smaller than the view moves to the middle: a 300px tall image in a
				// 500px view ends with its top at 100. A larger image gets its top pulled up to 0
				// or its bottom pulled down to the view height, whichever edge shows a gap.
				deltaY = (viewHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}

	/**
	 * 等比缩放图片到控件内并居中
	 */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		matrix.reset();
		if (width <= 0 || height <= 0) {
			mBaseZoom = 1f;
			return;
		}
		// The fit scale is the smaller ratio, so the whole image fits: a 1000x500 bitmap in a
		// 500x500 view gets 0.5, is drawn at 500x250 and is shifted down by 125 to center it.
		float scale = Math.min(viewWidth / width, viewHeight / height);
		mBaseZoom = scale;
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
	}

	/**
	 * 当前显示的图片
	 */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * This setter is private, but the outer class may call it, so only EnlargeImageView can
		 * change the shown bitmap.
		 */
		private void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}
	}
}
