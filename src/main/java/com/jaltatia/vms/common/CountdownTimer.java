/*
 * Counts down to a deadline on the elapsed-realtime clock by posting messages to a Handler. It
 * calls onTick with the time left about once per interval, then onFinish once the deadline passes.
 * configure sets the length and interval, and start fixes the deadline and sends the first
 * message. Each handled message schedules the next until the deadline or cancel. The handler and
 * start/cancel synchronize on the timer, and the cancelled flag stops a message that is already
 * being handled.
 */
package com.jaltatia.vms.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 通过Handler实现定时器
 */
public abstract class CountdownTimer {
    private long millisInFuture;
    private long countDownInterval;
    private boolean cancelled = false;
    private long stopTimeInFuture;
    /**
     * Built with the no-argument constructor, the Handler posts to the looper of the thread that
     * creates the timer, so onTick and onFinish run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                if (CountdownTimer.this.cancelled) {
                    return;
                }
                long millisLeft = CountdownTimer.this.stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0L) {
                    CountdownTimer.this.onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    CountdownTimer.this.onTick(millisLeft);
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    // On the final stretch the wait is only the time left, e.g. 400 ms left and a
                    // 50 ms tick gives 350 ms, never below 0.
                    if (millisLeft < CountdownTimer.this.countDownInterval) {
                        delay = millisLeft - tickDuration;
                        if (delay < 0L) {
                            delay = 0L;
                        }
                    } else {
                        delay = CountdownTimer.this.countDownInterval - tickDuration;
                        // If onTick overran, whole missed intervals are skipped: interval 1000 and
                        // a 2300 ms tick give -1300, then -300, then 700.
                        while (delay < 0L) {
                            delay += CountdownTimer.this.countDownInterval;
                        }
                    }
                    sendMessageDelayed(this.obtainMessage(1), delay);
                }
            }
        }
    };

    public void configure(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Without a prior configure, or with a length of zero or less, onFinish runs at once and no
     * message is sent.
     */
    public final synchronized CountdownTimer start() {
        this.cancelled = false;
        if (this.millisInFuture <= 0L) {
            this.onFinish();
            return this;
        } else {
            this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return this;
        }
    }

    /**
     * Removing queued messages alone could miss one being handled, so the flag is also set; the
     * handler checks it first.
     */
    public final synchronized void cancel() {
        this.cancelled = true;
        this.handler.removeMessages(1);
    }
}
