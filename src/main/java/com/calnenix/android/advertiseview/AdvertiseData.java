/*
 * Contract for an ad item: four string getters for id, title, summary and image URL, plus
 * Serializable so items can be serialized.
 */
package com.calnenix.android.advertiseview;

import java.io.Serializable;

/**
 * 广告条的一条数据：AdvertiseView 用图片地址显示页面，用简介或标题显示说明文字。
 */
public interface AdvertiseData extends Serializable {

    String getAdId();

    String getAdTitle();

    String getAdSummary();

    String getAdImageUrl();
}
