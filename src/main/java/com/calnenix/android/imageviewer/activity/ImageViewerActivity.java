/*
 * Shows a swipeable pager of images loaded by URL from intent extras, with drag, double-tap and
 * pinch zoom on the current page and an optional button that launches a per-page intent. onCreate
 * reads the URL list, start index and intent list, builds the adapter, and finishes when there are
 * no URLs or the index is past the list. One touch listener on the pager feeds events to the
 * gesture and scale detectors. It forwards them to the pager only when the image does not overflow
 * both side edges. The flags mOnScale, mOnPagerScoll and mPaused, shared by the listeners, keep
 * pinching, dragging and paging from acting on the same touches.
 */
package com.calnenix.android.imageviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnenix.android.imagecachelib.ImageCacheManager;
import com.calnenix.android.imageviewer.R;
import com.calnenix.android.imageviewer.adapter.EnlargedImageAdapter;
import com.calnenix.android.imageviewer.component.EnlargeImageView;
import com.calnenix.android.imageviewer.component.LargeDetailViewPager;
import com.calnenix.android.imageviewer.gesture.GestureDetector;
import com.calnenix.android.imageviewer.gesture.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewerActivity extends Activity {

	/**
	 * KEY_URLS holds an ArrayList of image URLs, KEY_INDEX the start page, KEY_INTENTS an
	 * ArrayList of Intents looked up by page index, and KEY_DEFAULT_IMAGE_RES a drawable shown
	 * when a load gives no bitmap.
	 */
	public static final String KEY_URLS = "ImageViewerActivity_urls";
	public static final String KEY_INDEX = "ImageViewerActivity_index";
	public static final String KEY_INTENTS = "ImageViewerActivity_intents";
	public static final String KEY_DEFAULT_IMAGE_RES = "ImageViewerActivity_defaultImageRes";
	
	private static final String TAG = "ImageViewerActivity";
	
	private ImageLoader imageLoader;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * True from a pinch's start until 300 ms after it ends; while set, drag and double-tap
	 * detection and pager forwarding are skipped.
	 */
	private boolean mOnScale = false;
	private boolean mOnPagerScoll = false;
	/**
	 * Set between onStop and onStart; dispatchTouchEvent then swallows every touch.
	 */
	private boolean mPaused;
	private ImagePagerAdapter mImageAdapter;

	
	private LargeDetailViewPager imageViewPager;
	private View toWeb;
	private Bitmap defaultBitmap;
	private ArrayList<String> urls;
	private ArrayList<Intent> intents;
	/**
	 * Page currently shown, kept in step by onPageSelected and used to pick the intent for the
	 * button.
	 */
	private int showingIndex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cache must be initialised before getInstance is used below.
		ImageCacheManager.init(getApplication());
		
		int defaultImageRes = getIntent().getIntExtra(KEY_DEFAULT_IMAGE_RES, R.drawable.image_default);
		imageLoader = ImageCacheManager.getInstance().getImageLoader();
		// Decoded once and shared by every page as the fallback; it is recycled in onDestroy.
		defaultBitmap = BitmapFactory.decodeResource(getResources(), defaultImageRes);
		
		//	取出数据
		final Intent intent = getIntent();
		urls = intent.getStringArrayListExtra(KEY_URLS);
		showingIndex = intent.getIntExtra(KEY_INDEX, 0);
		intents = intent.getParcelableArrayListExtra(KEY_INTENTS);
		
		setContentView(R.layout.activity_image_viewer);
		
		imageViewPager = (LargeDetailViewPager) findViewById(R.id.imageViewPager);
		mImageAdapter = new ImagePagerAdapter();
		imageViewPager.setAdapter(mImageAdapter);
		imageViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(imageViewPager);
		// 设置当前选中项
		imageViewPager.setCurrentItem(showingIndex, false);
		
		// Checked after the pager is set up; for example, 3 URLs with index 3 finishes the
		// activity.
		if (urls == null || urls.isEmpty() || showingIndex >= urls.size()) {
			finish();
			return;
		}
		// With no intents the button gets no listener and keeps its layout visibility.
		if (intents == null || intents.isEmpty()) {
			return;
		}
		toWeb = findViewById(R.id.toWeb);
		toWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the intent at click time, so it follows the page shown, and starts it only
				// if something can handle it.
				Intent toIntent = intents.get(showingIndex);
				if (isIntentAvailable(toIntent)) {
					startActivity(toIntent);
				}
			}
		});
		updateToWeb();
	}

	/**
	 * True only for a non-null intent that resolves to at least one activity under
	 * MATCH_DEFAULT_ONLY, so startActivity is not called on an unresolvable intent.
	 */
	private boolean isIntentAvailable(Intent intent) {
		boolean result = false;		
		if (intent != null) {
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
			result = activities.size() > 0;
		}  
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This bitmap came from BitmapFactory in onCreate, not from the image cache, so the
		// activity releases it itself.
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}
	
	public void onStart() {
		super.onStart();
		mPaused = false;
	}
	
	public void onStop() {
		super.onStop();
		mPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Example: with 2 intents and showingIndex 4, toIntent is null, isIntentAvailable returns
	 * false and the button is hidden.
	 */
	private void updateToWeb() {
		if (intents != null && 
				toWeb != null) {
			// 超出intent列表的页没有intent, 按钮隐藏
			Intent toIntent = showingIndex < intents.size() ? intents.get(showingIndex) : null;
			if (isIntentAvailable(toIntent)) {
				toWeb.setVisibility(View.VISIBLE);
			} else {
				toWeb.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The scale detector exists only on ECLAIR_MR1 and later; the same version check guards its
	 * use in onTouch, so it is never called while null.
	 */
	private void setupOnTouchListeners(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}
				EnlargeImageView imageView = getCurrentImageView();
				if (imageView != null) {
					// Maps the bitmap bounds through the view matrix to get its on-screen
					// rectangle. Example: a 1000 px wide bitmap at scale 2, centred in a 720 px
					// view, maps to left -640 and right 1360. It overflows both sides, so the
					// event is not forwarded and the drag pans the image instead. The 0.1 margin
					// absorbs float rounding at the edges.
					if (imageView.mBitmapDisplayed.getBitmap() != null && !mOnScale) {
						Matrix m = imageView.getImageViewMatrix();
						RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed
								.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap()
								.getHeight()); 
						m.mapRect(rect);
						// Let the pager page only when the image is not overflowing on both sides
						if (!(rect.right > imageView.getWidth() + 0.1 && rect.left < -0.1)) {
							try {
								// An ArrayIndexOutOfBoundsException from the pager's touch
								// handling is caught and ignored so the touch does not crash the
								// activity.
								imageViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
								
							}
						}
					}

				}
				// Every event is consumed here, so the pager only sees what is forwarded above.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPaused) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private EnlargeImageView getCurrentImageView() {
		// Returns null when the page at the current position has not been instantiated or was
		// already destroyed.
		return mImageAdapter.views.get(imageViewPager.getCurrentItem());
	}
	
	private class ImagePagerAdapter extends EnlargedImageAdapter {
		/**
		 * Position to live page view: filled in instantiateItem, cleared in destroyItem, and read
		 * by getCurrentImageView and onPageSelected.
		 */
		public Map<Integer, EnlargeImageView> views = new HashMap<Integer, EnlargeImageView>();

		@Override
		public int getCount() {
			return urls != null ? urls.size() : 0;
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			final EnlargeImageView imageView = new EnlargeImageView(ImageViewerActivity.this);
			imageView.setFocusableInTouchMode(true);
			((LargeDetailViewPager) container).addView(imageView);
			views.put(position, imageView);
			
			// A view created just above has not been measured yet, so these are 0, which Volley
			// takes as no size limit.
			int width = imageView.getMeasuredWidth();
			int height = imageView.getMeasuredHeight();
			
			imageLoader.get(urls.get(position), new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					// Volley can call onResponse at once with a null bitmap when the image is not
					// cached; the default is shown until the real response replaces it.
					if (bitmap != null && !bitmap.isRecycled()) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageBitmap(defaultBitmap);
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					imageView.setImageBitmap(defaultBitmap);
				}
			}, width , height);
			
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			EnlargeImageView imageView = (EnlargeImageView) object;
			((LargeDetailViewPager) container).removeView(imageView);
			// Removing by position keeps the map holding only pages the pager still has.
			views.remove(position);
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((EnlargeImageView)object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}
	}
	
	LargeDetailViewPager.OnPageChangeListener mPageChangeListener = new LargeDetailViewPager.OnPageChangeListener() {

		public void onPageSelected(int position, int prePosition) {
			// 恢复指定位置放大效果
			EnlargeImageView preImage = mImageAdapter.views.get(prePosition);
			if (preImage != null) {
				preImage.setImageBitmapResetBase(preImage.mBitmapDisplayed.getBitmap(), true);
			}
			showingIndex = position;
			updateToWeb();
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any scroll frame sets the flag; onPageScrollStateChanged clears it once dragging
			// stops.
			mOnPagerScoll = true;
		}

		public void onPageScrollStateChanged(int state) {
			// Only SCROLL_STATE_DRAGGING marks the pager as scrolling; every other state clears the flag.
			if (state == LargeDetailViewPager.SCROLL_STATE_DRAGGING) {
				mOnPagerScoll = true;
			} else if (state == LargeDetailViewPager.SCROLL_STATE_SETTLING) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};
	
	/**
	 * 手势识别监听
	 * 
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Pans only when no pinch is active, so a two-finger gesture is not also read as a
			// drag.
			if (!mOnScale) {
				if (mPaused) {
					return false;
				}
				EnlargeImageView imageView = getCurrentImageView();
				if (imageView != null) {
					// 拖动图片
					imageView.panBy(-distanceX, -distanceY);
					// 将图片中心，移动到控件中心
					imageView.center(true, true);
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;

			EnlargeImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// A base zoom below 1 means the image was shrunk to fit: tapping toggles between
				// scale 1 and 3 at the tap point, with 2 as the threshold. Otherwise the threshold
				// is the midpoint of min and max; with min 1 and max 4, scale 3 is above 2.5 and
				// zooms out to 1, while scale 1.5 zooms to 4.
				if (imageView.mBaseZoom < 1f) {
					if (imageView.getScale() > 2f) {
						imageView.zoomTo(1f);
					} else {
						try {
							imageView.zoomToPoint(3f, e.getX(), e.getY());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						try {
							imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}

	/**
	 * 捏合手势监听
	 */
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Last target scale and focus point from onScale, kept for onScaleEnd to settle the zoom.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			EnlargeImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// The frame's factor is applied to the current scale; for example, 1.5 times 1.1
				// gives 1.65.
				float targetScale = imageView.getScale() * detector.getScaleFactor();
				this.currentScale = targetScale;
				currentMiddleX = focusX;
				currentMiddleY = focusY;

				if (detector.isInProgress()) {
					// 缩放
					imageView.zoomToNoCenter(targetScale, focusX, focusY);
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			EnlargeImageView imageView = getCurrentImageView();
			if (imageView != null) {
				// If the pinch ended past a limit, the scale is animated back and then set exactly
				// to that limit about the same focus. For example, with max 4 and currentScale 5,
				// the animation gets the ratio 1.25 and 1.0. Inside the limits the scale is
				// applied as is.
				if (this.currentScale > imageView.mMaxZoom) {
					// 超过最大放大倍数，放大到最大倍率
					imageView.zoomToNoCenterWithAni(this.currentScale / imageView.mMaxZoom, 1.0f, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMaxZoom;
					// 放大到指定大小且中点不移动
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else if (this.currentScale < imageView.mMinZoom) {
					// 超过最小缩小倍数，缩小到最小倍率
					imageView.zoomToNoCenterWithAni(this.currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					// 缩小到指定大小且中点不移动
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else {
					imageView.zoomToNoCenter(this.currentScale, currentMiddleX, currentMiddleY);
				}
				imageView.center(true, true);
				
				// The flag stays set 300 ms longer so fingers lifting at the end of a pinch are
				// not read as a drag, double tap or page swipe.
				imageView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

	}
}
