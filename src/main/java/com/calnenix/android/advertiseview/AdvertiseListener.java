package com.calnenix.android.advertiseview;

import android.view.View;

/**
 * 广告条的点击回调
 */
public interface AdvertiseListener {

    /**
     * 点击加载中/提示区域，重新加载数据
     */
    void onClickReload(View v);

    /**
     * 点击某一页广告图片
     */
    void onClickAdvertiseView(View v, AdvertiseData data);
}
