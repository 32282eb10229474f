/*
 * Loads a network image through ImageCacheManager's shared Volley ImageLoader, showing ic_default
 * while loading and after failure. The container of the last load is kept, so each new setImageUrl
 * cancels the earlier request and a recycled list row does not receive a stale image.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belleto.qihong.R;
import com.belleto.qihong.util.AndroidUtil;
import com.calnenix.android.imagecachelib.ImageCacheManager;

/**
 * 自己通过 ImageCacheManager 的 ImageLoader 加载网络图片的ImageView.
 */
public class CustomImageView extends ImageView {
    /**
     * Load started by the last setImageUrl. It is null before any load or after a call with an
     * empty url.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 加载图片, 加载中和失败时显示默认图. 列表复用时上一次未完成的请求被取消.
     */
    public void setImageUrl(String url) {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        // Shown at once, so an empty url or a recycled view never keeps the previous image.
        setImageResource(R.drawable.ic_default);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 解码宽度不超过屏幕宽度; 这个尺寸的缓存项只有本控件在用
        int maxWidth = AndroidUtil.windowWidth(getContext());
        // A max height of 0 means no height limit; Volley scales the bitmap to fit maxWidth while
        // keeping its aspect ratio.
        mImageContainer = ImageCacheManager.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader first calls back immediately with a null bitmap when the image is
                // not cached; ignoring it keeps the default image until the real bitmap arrives.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setImageResource(R.drawable.ic_default);
            }
        }, maxWidth, 0);
    }
}
