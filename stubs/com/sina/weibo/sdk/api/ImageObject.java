// Stand-in for the Weibo SDK: the picture of a share. Shares go nowhere, so the picture is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
