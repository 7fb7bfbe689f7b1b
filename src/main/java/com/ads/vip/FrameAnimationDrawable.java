/*
 * Copies the frames and per-frame durations of a given AnimationDrawable into a one-shot
 * animation. Each start schedules the subclass's onFinished callback after five thirds of the
 * summed frame time.
 */
package com.ads.vip;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

public abstract class FrameAnimationDrawable extends AnimationDrawable {

    Handler handler;

    public FrameAnimationDrawable(AnimationDrawable aniDrawable) {
        setOneShot(true);
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            Drawable frame = aniDrawable.getFrame(i);
            int duration = aniDrawable.getDuration(i);
            addFrame(frame, duration);
        }
    }

    @Override
    public void start() {
        super.start();
        // Drops any callback still pending from an earlier start, so a restart gives only one
        // onFinished.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // The Handler binds to the calling thread's Looper. For frames of 100, 200 and 300 ms the
        // delay is 600*5/3 = 1000 ms; the multiply runs before the integer divide.
        handler = new Handler();
        // 在总时长的 5/3 之后回调结束
        handler.postDelayed(this::onFinished, getFramesDuration()*5/3);
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * 获取整个动画时间
     * @return 总时长
     */
    public int getFramesDuration() {
        int totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++)
            totalDuration += getDuration(i);
        return totalDuration;
    }

    public abstract void onFinished();

}
