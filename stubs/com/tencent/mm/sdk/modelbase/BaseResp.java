// Stand-in for the WeChat SDK: the WeChat app's answer to a request, with its error code.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    static final String KEY_TYPE = "wxapi_command_type";
    static final String KEY_ERR_CODE = "wxapi_resp_errcode";

    public int errCode;

    public abstract int getType();

    /**
     * The type of the answer carried by the extras of an intent, 0 when they hold none.
     */
    public static int typeOf(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(KEY_TYPE, 0);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            errCode = bundle.getInt(KEY_ERR_CODE, 0);
        }
    }
}
