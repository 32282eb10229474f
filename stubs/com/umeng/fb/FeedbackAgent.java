// Stand-in for the Umeng feedback SDK: no feedback screen exists, the call only shows a short notice.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {

    private Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        Toast.makeText(mContext, "意见反馈在此不可用", Toast.LENGTH_SHORT).show();
    }
}
