/*
 * Holds one process-wide Volley ImageLoader whose image cache is an in-memory LruCache of bitmaps
 * keyed by URL; callers run init with any Context and then get the loader through getInstance.
 */
package com.calnenix.android.imagecachelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片缓存: 一个 Volley ImageLoader, 图片放在内存 LruCache 里. init 可以多次调用, 只有第一次生效.
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final ImageLoader mImageLoader;

	private ImageCacheManager(Context context) {
		// 用八分之一的可用内存缓存图片
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// sizeOf counts each bitmap's bytes, which matches the byte budget above: with 256MB of
		// max memory the cache holds up to 32MB.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			// Only the application context is passed on, so the request queue is not tied to an
			// activity; getInstance returns null until this has run.
			instance = new ImageCacheManager(context.getApplicationContext());
		}
	}

	public static ImageCacheManager getInstance() {
		return instance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
