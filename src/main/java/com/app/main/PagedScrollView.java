/*
 * Horizontal scroller that snaps to whole pages, each one screen wide, and keeps a list of
 * indicator views in step. Its first child must be a LinearLayout, and before the first changed
 * layout each of that layout's children is stretched to screen width. On touch-up the target page
 * is chosen from gesture direction, duration and scroll position. selectPage then updates the
 * indicators and currentPage, and posts a handler message carrying the pixel offset, which drives
 * the smooth scroll. During touches it asks the optional parent scroll view not to intercept,
 * except when the finger drags right on the first page.
 */
package com.app.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PagedScrollView extends HorizontalScrollView{
	private LinearLayout ll;
	private int pageWidth;
	/**
	 * Added before dividing so that a scroll position rounds to the nearest page.
	 */
	private int halfPageWidth;
	private int pageCount;
	/**
	 * Updated only when its size equals the page count; entries are cast to TextView whenever a
	 * static colour id is positive.
	 */
	public ArrayList<View> pageIndicator;

	private int currentPage = 0;// 当前显示的页面
	private boolean laidOut = false;
	private String TAG = "MyHorizontalScrollView";
	public  HorizontalScrollView parent;
	private long downTime;
	private float oldX, oldY;
	
	
	public PagedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageIndicator = new ArrayList<View>();
		pageWidth = getScreenWidth(context);
		halfPageWidth = pageWidth / 2;
	}

	public PagedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pageIndicator = new ArrayList<View>();
		pageWidth = getScreenWidth(context);
		halfPageWidth = pageWidth / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Widths are forced only until onLayout sets laidOut, so pageCount and the child widths
		// reflect the children present at that time.
		if (!laidOut) {// 这样就只何先第一次滚动到指定的页面
			ll = (LinearLayout) getChildAt(0);// 这里以LinearLayout为例
			pageCount = ll.getChildCount();

			for (int i = 0; i < ll.getChildCount(); i++) {
				ll.getChildAt(i).getLayoutParams().width = pageWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Every changed layout scrolls back to the current page.
			scrollTo(currentPage * pageWidth, 0);// 滚动到当前页面
			laidOut = true;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				float qx = Math.abs(event.getX() - oldX);
				float qy = Math.abs(event.getY() - oldY);

				// Only gestures that are more horizontal than vertical can pick a new page; others
				// snap back to the current page and then get the default handling.
				if (qx > qy) {

					// Under 800 ms from touch-down counts as a swipe. At or before the current
					// page's offset, with the finger not moving left, it goes back one page (not
					// below 0) if the scroll is strictly before that offset or the finger moved
					// right. Otherwise it goes forward one page, not past pageCount - 1.
					if ((System.currentTimeMillis() - downTime) < 800) {
						if (getScrollX() <= (getDisplayedChild() * pageWidth)
								&& !(oldX > event.getX())) {// 向右
							if (getScrollX() < (getDisplayedChild() * pageWidth)
									|| oldX < event.getX()) {
								selectPage(currentPage == 0 ? currentPage
										: currentPage - 1);
							}
						} else {// 向左
							selectPage((currentPage + 1) == pageCount ? currentPage
									: currentPage + 1);
						}
					} else {
						// A slow drag snaps to the nearest page: with pageWidth 1080 and scrollX
						// 1700, (1700 + 540) / 1080 gives page 2.
						selectPage((getScrollX() + halfPageWidth) / pageWidth);
					}
					// Consuming the up event keeps the default handling from running after the
					// snap.
					return true;
				}
				selectPage(currentPage);
				break;
		}

		return super.onTouchEvent(event);
	}

	private boolean samePage;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the target x offset in pixels, not a message code.
			smoothScrollTo(msg.what, 0);
			if(samePage){
				return;
			}
			super.handleMessage(msg);
		}
	};

	private void selectPage(int page) {

		if (page != currentPage) {// 换页面了
			samePage = false;

		} else {// 页面停止了
			samePage = true;
		}

		// Selected state follows the page index, and text colours come from the static resource
		// ids only when those ids are positive.
		if (pageIndicator.size() == ll.getChildCount()) {
			for (int i = 0; i < pageIndicator.size(); i++) {

				if (page == i) {
					((View) pageIndicator.get(i)).setSelected(true);
					
					if(MainFragment.sRequestCode>0)
					    ((TextView) pageIndicator.get(i)).setTextColor(getContext().getResources().getColor(MainFragment.sRequestCode));
				} else {
					((View) pageIndicator.get(i)).setSelected(false);
					if(MainFragment.sTabIndex>0)
						((TextView) pageIndicator.get(i)).setTextColor(getContext().getResources().getColor(MainFragment.sTabIndex));
				}
			}
		}

		currentPage = page;
		// The scroll is queued on the handler rather than run directly, so it happens on a later
		// message turn.
		handler.sendEmptyMessage(pageWidth * currentPage);
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context c) {
		WindowManager wm = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Records the start time and point that onTouchEvent compares against, and stops the
			// parent from intercepting.
			downTime = System.currentTimeMillis();
			setX_Y(ev);
			if ((this.currentPage >= 0) ? true : false) {
				setParentScrollAble(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// On the first page there is no previous page, so a drag to the right is released to
			// the parent.
			if (getDisplayedChild() == 0 && ev.getX() > oldX) {

				setParentScrollAble(true);
				return false;
			} else {
				setParentScrollAble(false);
				setX_Y(ev);
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	private void setX_Y(MotionEvent ev) {
		oldX = ev.getX();
		oldY = ev.getY();
	}

	public int getDisplayedChild() {
		return currentPage;
	}

	private void setParentScrollAble(boolean flag) {

		// true lets the parent intercept again; with no parent set this does nothing.
		if (parent != null)
		parent.requestDisallowInterceptTouchEvent(!flag);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {

		return super.dispatchTouchEvent(e);

	}

}
