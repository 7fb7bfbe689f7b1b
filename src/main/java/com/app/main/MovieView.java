/*
 * Plays an animated Movie inside a view. The movie is decoded from a raw resource, a stream or a
 * file, and scaled to the width offered. onMeasure computes the scale and size, onLayout centres
 * the frame, and onDraw advances the frame time from the uptime clock, requesting the next frame
 * while visible and not paused. Loading a movie or unpausing resets the clock, so playback starts
 * from the beginning. With loop false, playback holds the last frame and the end listener fires
 * once. Visibility and screen callbacks stop or restart the redraw loop.
 */
package com.app.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class MovieView extends View
{
    /**
     * 动画播放结束监听
     */
    public interface OnEndListener{
        public void onEnd();
    }

    /**
     * When false, advanceFrame pauses on the last frame after one full duration has elapsed.
     */
    public boolean loop = true; // 控制动画结束后是否循环
    private Movie movie; // Movie对象
    /**
     * The frame time a non-looping movie stops on. A non-zero value marks the end as already
     * reached, so the end handling runs only once until resetTime.
     */
    int pauseTime = 0;
    /**
     * Uptime of the first frame drawn after a reset; 0 means playback has not started yet.
     */
    private long movieStart; // 开始播放起始时间
    private int currentTime = 0; // 当前播放时间
    private int movieResId; // 资源Id
    private OnEndListener endListener;
    private volatile boolean paused = false;

    private int viewWidth;
    private int viewHeight;
    private float scale; // 缩放比例
    private float offsetX; // 在X轴偏移
    private float offsetY; // 在Y轴偏移
    private boolean visible = true; // 是否可见

    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public MovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        // The stream is closed in finally, even if decoding throws.
        InputStream is = getResources().openRawResource(this.movieResId);
        try {
            setMovieResource(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMovieResource(InputStream is){
        movie = Movie.decodeStream(is);
        setPaused(false);
    }

    public void setMovieResource(String fileName) {
        movie = Movie.decodeFile(fileName);
        setPaused(false);
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        setPaused(false);
    }

    /**
     * Shows the given frame time. advanceFrame overwrites it on the next draw unless the view is
     * paused.
     */
    public void setMovieTime(int time) {
        currentTime = time;
        invalidate();
    }

    private void resetTime(){
        movieStart = 0;
        pauseTime = 0;
        currentTime = 0;
    }

    /**
     * Unpausing restarts from time 0. Pausing holds the current frame, or pauseTime once a
     * non-looping movie has ended. The layout calls
     * re-measure, because a new movie may have a different size.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if(!paused){
            resetTime();
        }else if(pauseTime != 0){
            currentTime = pauseTime;
        }
        invalidate();
        forceLayout();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            // 原始图片的宽高
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            // 获得测量给出的宽高
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            // 计算缩放比例
            scale = 1f / ((float) movieWidth / (float) maxWidth);
            viewWidth = maxWidth;
            viewHeight = (int) (movieHeight * scale);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && viewHeight > maxHeight) {
                viewHeight = maxHeight;
                scale = (float) maxHeight / (float) movieHeight;
                viewWidth = (int) (movieWidth * scale);
            }
            // 设置新的宽高
            setMeasuredDimension(maxWidth, viewHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The offsets are in view pixels. drawFrame divides them by scale because they are applied
        // after canvas.scale.
        offsetX = (getWidth() - viewWidth) / 2f;
        offsetY = (getHeight() - viewHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                advanceFrame();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16, postInvalidateOnAnimation schedules the redraw for the next display
                // frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void advanceFrame() {
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // A duration of 0 is treated as 1000 ms so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // Example: duration 1200 and 2500 ms since start give currentTime 100.
        currentTime = (int) ((now - movieStart) % duration);
        if(!loop && pauseTime == 0){
            if(now - movieStart >= duration){
                // The modulo never reaches duration, so the end frame is pinned one millisecond
                // before it. setPaused(true) then copies that value into currentTime for the draw
                // that follows.
                pauseTime = duration - 1;
                setPaused(true);
                if(endListener != null){
                    Log.v("onEndListener", " :" + movie.duration());
                    endListener.onEnd();
                }
            }
        }

    }

    public void setOnEndListener(OnEndListener listener){
        this.endListener = listener;
    }

    private void drawFrame(Canvas canvas) {
        try{
            if (movie != null) {
                movie.setTime(currentTime);
            }
            // save and restore keep the scale from leaking into later drawing on the same canvas.
            canvas.save();
            canvas.scale(scale, scale);
            if (movie != null) {
                movie.draw(canvas, offsetX / scale, offsetY / scale);
            }
            canvas.restore();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the self-invalidation loop. Turning it back on restarts the
        // loop through invalidateIfVisible.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }
}
