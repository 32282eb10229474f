/*
 * A countdown built on a daemon java.util.Timer whose task runs once a second on the timer thread.
 * Each start creates a new Timer and a task that remembers which Timer owns it; isCurrent lets a
 * task whose timer was cancelled or replaced stop itself. The timer field is only changed while
 * holding the object lock, and each secondsLeft counter is touched by one task only.
 */
package com.belleto.qihong.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时. start 后每秒在后台线程回调一次 onRunning(剩余秒数), 从 seconds 数到 1, 再过一秒回调 onStop.
 * 回调不在UI线程, 调用者自己 post 到UI线程.
 */
public class KWTimer {

    public interface TimerListener {
        /** @param secondsLeft 剩余秒数 */
        void onRunning(int secondsLeft);

        void onStop();
    }

    private final int seconds;
    private TimerListener timerListener;
    private Timer timer;

    public KWTimer(int seconds) {
        this.seconds = seconds;
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * 开始倒计时. 正在计时的会被取消, 重新从 seconds 开始
     */
    public synchronized void start() {
        cancelTimer();
        timer = new Timer("KWTimer", true);
        // A delay of 0 fires at once: seconds=3 gives onRunning(3), (2), (1) at 0, 1 and 2 s, then
        // onStop at 3 s; a seconds value of 0 or less goes straight to onStop.
        timer.scheduleAtFixedRate(new CountDownTask(timer), 0, 1000);
    }

    /**
     * 停止计时, 不再回调. 可以在回调里调用
     */
    public synchronized void destroy() {
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized boolean isCurrent(Timer owner) {
        return timer == owner;
    }

    private class CountDownTask extends TimerTask {
        private final Timer owner;
        private int secondsLeft = seconds;

        CountDownTask(Timer owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // 被 destroy 或重新 start 过的计时不再回调
            if (!isCurrent(owner)) {
                cancel();
                return;
            }
            // The listener is read once so that a setTimerListener call between the null check and
            // the callback cannot change which listener is used.
            TimerListener listener = timerListener;
            if (secondsLeft >= 1) {
                if (listener != null) {
                    listener.onRunning(secondsLeft);
                }
                secondsLeft--;
            } else {
                // The check and the cancel happen together under the lock, so a start or destroy
                // that slips in first keeps its new timer instead of having it cancelled here.
                synchronized (KWTimer.this) {
                    if (timer == owner) {
                        cancelTimer();
                    }
                }
                // onStop runs outside the lock and after the timer field is cleared, so the
                // listener may call start again for a fresh countdown.
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }
}
