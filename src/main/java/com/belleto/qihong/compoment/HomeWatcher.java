/*
 * Detects Home presses and recent-apps presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS and
 * reading its reason extra. setOnHomePressedListener must come first, because it creates the
 * receiver; until then startWatch and stopWatch do nothing. isWatching keeps register and
 * unregister paired, so repeated calls never register twice or unregister a receiver that is not
 * registered.
 */
package com.belleto.qihong.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听: 收到系统关闭对话框的广播时, reason 为 homekey 是按了Home键, recentapps 是长按Home键(最近任务).
 */
public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * Used for both register and unregister, so both calls act on the same context.
     */
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;
    private boolean isWatching;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Call it while not watching. A new receiver replaces the registered one, and stopWatch
        // only unregisters the current mReceiver.
        mReceiver = new InnerReceiver();
    }

    /**
     * 开始监听, 已在监听时不再注册
     */
    public void startWatch() {
        if (mReceiver != null && !isWatching) {
            mContext.registerReceiver(mReceiver, mFilter);
            isWatching = true;
        }
    }

    /**
     * 停止监听, 没在监听时什么也不做
     */
    public void stopWatch() {
        if (mReceiver != null && isWatching) {
            mContext.unregisterReceiver(mReceiver);
            isWatching = false;
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts with no reason, or with a reason other than the two below, and those
                // arriving with no listener are ignored.
                if (reason != null && mListener != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        mListener.onHomePressed();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        mListener.onHomeLongPressed();
                    }
                }
            }
        }
    }
}
