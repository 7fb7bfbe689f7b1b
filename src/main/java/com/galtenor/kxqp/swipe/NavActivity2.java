/*
 * Runs a three-page swipe guide that is shown until its "nav" flag is set. onCreate returns early
 * when the "nav" flag in the "hello" preferences is already true; otherwise it stores the launch
 * intent's defBannerStyle, sets fonts, binds the page views and drawables, wires the explore
 * button and the page listener, and starts a service with a guide_page extra. Once the window
 * reports a focus change, buildPageAnimations attaches per-view animation objects to the pager,
 * and the Handler moves the pages automatically. finishGuide, reached from the button or the
 * Handler, cancels pending messages, opens MainActivity, sets the flag and finishes. onStart and
 * onStop time the visible stay, which onDestroy reports as an event in whole seconds.
 */
package com.galtenor.kxqp.swipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.Versioning;
import com.mywowo.pager.WoWoViewPager;
import com.mywowo.pager.a.af;
import com.mywowo.pager.b_2;
import com.mywowo.pager.c_2;
import com.mywowo.pager.e;
import com.mywowo.pager.f;
import com.app.core.util.MainActivity;
import com.admob.award.AbTestUtil;
import com.ads.nativead.ResourceHelper;
import com.admob.award.EventTracker;
import com.admob.award.TaskRunner;

/**
 * All fields and callbacks run on the main thread, so the shared flags below need no locking.
 */
public class NavActivity2 extends FragmentActivity {

    // Never assigned, so it keeps its default of 0
    private static int navStyle;
    /**
     * Scratch id reused by every lookup in onCreate, bindPageImages and bindLastPageImages; each
     * lookup overwrites it, so it must be read right after it is set.
     */
    private int resId;
    private WoWoViewPager pager;
    private f pagerAdapter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shared with reverseFlag by every animation object built in buildPageAnimations, so changing
     * either one affects all pages at once.
     */
    private af easing = af.EaseInSine;
    private boolean reverseFlag = false;
    private long shortDelayMillis = 100;
    private long longDelayMillis = 600;
    private SharedPreferences navPrefs;
    private ImageView bookPenImage;
    private ImageView phoneImage;
    private ImageView workAccountImage;
    private ImageView flowerImage;
    private ImageView phoneTwoImage;
    private ImageView lifeAccountImage;
    private ImageView cupConchImage;
    private ImageView surfBoardImage;
    private ImageView deviceImage;
    private ImageView pageThreeImageC;
    private ImageView pageThreeImageA;
    private ImageView pageThreeImageB;
    private ImageView computerPaperImage;
    private ImageView maskImage;
    private View slideTitleView;
    private View bgOneView;
    private View bgTwoView;
    private View bgFourView;
    /**
     * Scratch distance reassigned inside several animation blocks; each block sets it before
     * passing it on.
     */
    private float offset;
    /**
     * Stays false until the pager's first scroll-state change. While false, every focus change
     * builds the animations and schedules auto-paging again.
     */
    private boolean pagesRevealed = false;
    /**
     * Index of the third page, matching the 3 handed to the adapter in onCreate; reaching it shows
     * the explore button or ends auto-play.
     */
    private final int lastPageIndex = 2;
    private TextView exploreButton;
    private Animation showAnimation;
    /**
     * True while the hide animation runs, so repeated onPageScrolled calls do not restart it
     * mid-way.
     */
    private boolean hideAnimating = false;
    private Animation hideAnimation;
    /**
     * Message codes for the Handler; 0 serves as a fourth, unnamed code that moves once from page
     * 0 to page 1.
     */
    private final int msgAdvance = 1;
    private final int msgFinishGuide = 2;
    private final int msgFinish = 3;
    Context context;

    /**
     * Created while the activity is constructed on the main thread, so messages run there. With
     * auto-play, a first msgAdvance at 1500 ms moves 0 to 1, the next at 3000 ms moves 1 to 2, the
     * one at 4500 ms finds the last page and schedules msgFinishGuide, which ends the guide at
     * 5000 ms.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only acts if the user has not already left page 0, so a manual swipe is not
                    // overridden.
                    if (pager != null && pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(1);
                    }
                    break;
                case msgAdvance:
                    if (pager != null) {
                        int index = pager.getCurrentItem();
                        // On the last page the chain stops advancing and ends the guide half a
                        // second later.
                        if (index == lastPageIndex) {
                            handler.sendEmptyMessageDelayed(msgFinishGuide, 500);
                        } else {
                            // Passes the next index and true to the pager, then re-posts itself so
                            // the chain continues from the new page.
                            pager.a(index + 1, true);
                            handler.sendEmptyMessageDelayed(msgAdvance, 1500);
                        }
                    }
                    break;
                case msgFinishGuide:
                    finishGuide();
                    break;
                // Finishes without starting MainActivity or setting the "nav" flag.
                case msgFinish:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private boolean pendingFinish = false;

    /**
     * Order matters: views must be bound before setupPageListener and buildPageAnimations, because
     * both dereference those fields without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ResourceHelper.getLayoutId(context, "nav_main"));
        // On API 11 and above the file is opened in multi-process mode, so a flag written by
        // another process can be seen here.
        navPrefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean navDone = navPrefs.getBoolean("nav", false);
        // Leaves pager and the views null; buildPageAnimations and the Handler's cases check
        // pager, so the focus callback then does nothing to the pages.
        if (navDone) {
            return;
        }
        //记录传递的默认缩略图样式
        int defBannerStyle = getIntent().getIntExtra("defBannerStyle", -1);
        SharedPreferences globalConfig = getSharedPreferences("global_config",
                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // A missing extra gives -1, which also matches an absent stored key, so nothing is written
        // in that case; otherwise commit writes synchronously.
        if (defBannerStyle != globalConfig.getInt("defBannerStyle", -1)) {
            globalConfig.edit().putInt("defBannerStyle", defBannerStyle).commit();
        }

        Typeface typefaceRegular = ResourceHelper.getRegularTypeface(context);
        // Builds ids tx11 to tx41 (for i = 3 the name is "tx31") and skips any that resolve to 0.
        for (int i = 1; i <= 4; ++i) {
            resId = ResourceHelper.getViewId(context, "tx" + i + "1");
            if (resId != 0) {
                ((TextView) findViewById(resId)).setTypeface(typefaceRegular);
            }
        }

        Typeface typefaceLight = ResourceHelper.getLightTypeface(context);
        // Same walk over tx12 to tx42, giving the second text line of each page the light face.
        for (int i = 1; i <= 4; ++i) {
            resId = ResourceHelper.getViewId(context, "tx" + i + "2");
            if (resId != 0) {
                ((TextView) findViewById(resId)).setTypeface(typefaceLight);
            }
        }

        // The rest of onCreate uses pager directly, so the layout must contain the "wowo" view.
        resId = ResourceHelper.getViewId(context, "wowo");
        if (resId != 0) {
            pager = (WoWoViewPager) findViewById(resId);
        }
        pagerAdapter = new f(getSupportFragmentManager());
        // The 3 passed here matches the page indexes 0 to 2 used by the Handler and listener.
        pagerAdapter.b(3);
        pager.setAdapter(pagerAdapter);
        // 设置动画的时间
        pager.setScrollDuration(300);
        // Binds every view that setupPageListener and buildPageAnimations touch; both rely on this
        // having run first.
        bindPageImages();
        //立即体验
        {
            // Looked up through getIdentifier rather than ResourceHelper; when the id is 0 the
            // button and its listener are skipped.
            resId = getResources().getIdentifier("bt_explore", "id", getPackageName());
            if (resId != 0) {
                exploreButton = (TextView) findViewById(resId);
                exploreButton.setTypeface(typefaceRegular);
                exploreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finishGuide runs first so the screen closes at once; the tracking event
                        // is handed to TaskRunner as a Runnable.
                        finishGuide();
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the outer instance's context because this runs inside two
                                // nested anonymous classes.
                                EventTracker.getInstance().newEvent().description("第二张引导页点击立即体验").eventId(3000).eventType(2).build().send(NavActivity2.this.context);
                            }
                        });
                    }
                });
                // The background is applied only when the drawable exists in this package.
                int exploreBg = getResources().getIdentifier("dr_ok2", "drawable", context.getPackageName());

                if (exploreBg != 0) {
                    Versioning.setBackgroundDrawable(exploreBg, exploreButton, context);
                }
            }
        }

        // Registered after bindPageImages, since the listener's reveal step uses bgTwoView,
        // bgFourView and the second page's images.
        setupPageListener();

        {
            // The explicit component routes the intent to SmtServService inside this app's own
            // package; guide_page tells it the guide is showing.
            Intent service = new Intent("com.galtenor.kxqp.action.t490");
            service.putExtra("guide_page", true);
            service.setComponent(new ComponentName(getApplicationContext().getPackageName(), "com.galtenor.kxqp.SmtServService"));
            startService(service);
        }

        // Loaded once and reused every time the button reappears on the last page.
        if (null == showAnimation) {
            resId = getResources().getIdentifier("bottom_ok_in", "anim", getPackageName());
            showAnimation = AnimationUtils.loadAnimation(exploreButton.getContext(),
                    resId);
        }

    }

    /**
     * Checked when the pager settles on the last page: when true, onPendingSkip runs instead of
     * showing the button, and the flag is cleared.
     */
    private boolean pendingSkip;

    /**
     * Registers the callbacks through the pager's a method; they hide the explore button when
     * leaving the last page and drive the page-0 scheduling.
     */
    private void setupPageListener() {
        pager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The position is the leftmost visible page, so dragging back from page 2 reports
                // 1 and starts the hide while the button is still visible.
                if (!hideAnimating && i != lastPageIndex && null != exploreButton && exploreButton.getVisibility() == View.VISIBLE) {
                    // The hide animation and its listener are created lazily, only on the first
                    // hide, and then reused.
                    if (null == hideAnimation) {
                        int resId = getResources().getIdentifier("bottom_ok_out", "anim", getPackageName());
                        hideAnimation = AnimationUtils.loadAnimation(exploreButton.getContext(),
                                resId);

                        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Blocks further starts from onPageScrolled until the animation
                                // ends.
                                hideAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The button is removed only after the out animation completes, so
                                // it stays visible while sliding away.
                                exploreButton.setVisibility(View.GONE);
                                hideAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    exploreButton.startAnimation(hideAnimation);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The first scroll-state change reveals the second page's views and the title, so
                // they stay hidden until the pager first moves.
                if (!pagesRevealed) {
                    pagesRevealed = true;
                    bgTwoView.setVisibility(View.VISIBLE);
                    bgFourView.setVisibility(View.VISIBLE);
                    lifeAccountImage.setVisibility(View.VISIBLE);
                    cupConchImage.setVisibility(View.VISIBLE);
                    surfBoardImage.setVisibility(View.VISIBLE);
                    deviceImage.setVisibility(View.VISIBLE);
                    slideTitleView.setVisibility(View.VISIBLE);
                    flowerImage.setVisibility(View.VISIBLE);
                }
                // State 0 is idle; settling back on page 0 re-arms the same scheduling as
                // onWindowFocusChanged, removing any pending message first so only one is queued.
                if (pager.getCurrentItem() == 0 && i == 0) {
                    if (AbTestUtil.isAutoPlayEnabled(context)) {
                        handler.removeMessages(msgAdvance);
                        handler.sendEmptyMessageDelayed(msgAdvance, 1500);
                    } else {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    // Resets this image's alpha to 0 on each return to page 0.
                    if (lifeAccountImage != null) {
                        lifeAccountImage.setAlpha(0.0f);
                    }
                }
                // Idle on the last page: show the button with its in animation unless it is
                // already visible, and clear hideAnimating so a later hide can start.
                if (pager.getCurrentItem() == lastPageIndex && i == 0) {
                    if (pendingSkip) {
                        onPendingSkip();
                    } else if (null != exploreButton && exploreButton.getVisibility() != View.VISIBLE) {
                        exploreButton.setVisibility(View.VISIBLE);
                        hideAnimating = false;
                        exploreButton.startAnimation(showAnimation);
                    }
                    pendingSkip = false;
                } else if (pager.getCurrentItem() != lastPageIndex && i == 2 && !pendingSkip) {
                    onLeaveLastPage();
                }
            }
        });
    }

    private void onLeaveLastPage() {
        int style = navStyle;
    }

    void onPendingSkip() {
        int style = navStyle;
    }

    long transitionDelayMillis = 350;

    /**
     * Stores the screen size for buildPageAnimations, then binds each view whose id resolves,
     * skipping ids of 0.
     */
    private void bindPageImages() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        resId = ResourceHelper.getViewId(context, "bg1");
        if (resId != 0) {
            bgOneView = findViewById(resId);
            // Background views get their drawable only when it exists; the image views below set
            // theirs without that check.
            resId = context.getResources().getIdentifier("p1_1_bg", "drawable", context.getPackageName());
            if (resId != 0) {
                Versioning.setBackgroundDrawable(resId, bgOneView, context);
            }
        }
        resId = ResourceHelper.getViewId(context, "bg2");
        if (resId != 0) {
            bgTwoView = findViewById(resId);
            resId = context.getResources().getIdentifier("p1_2_bg", "drawable", context.getPackageName());
            if (resId != 0) {
                Versioning.setBackgroundDrawable(resId, bgTwoView, context);
            }
        }

        resId = ResourceHelper.getViewId(context, "p1_1_bookpen");
        if (resId != 0) {
            bookPenImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_1_bookpen", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, bookPenImage, context);
        }

        resId = ResourceHelper.getViewId(context, "p1_phone");
        if (resId != 0) {
            phoneImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_phone", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, phoneImage, context);
        }

        resId = ResourceHelper.getViewId(context, "p1_1_workaccount");
        if (resId != 0) {
            workAccountImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_1_workaccount", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, workAccountImage, context);
        }

        resId = ResourceHelper.getViewId(context, "p1_2_flower");
        if (resId != 0) {
            flowerImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_2_flower", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, flowerImage, context);
        }
        resId = ResourceHelper.getViewId(context, "p1_1_computerpaper");
        if (resId != 0) {
            computerPaperImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_1_computerpaper", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, computerPaperImage, context);
        }

        resId = ResourceHelper.getViewId(context, "p1_2_surf_board");
        if (resId != 0) {
            surfBoardImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_2_surf_board", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, surfBoardImage, context);
        }
        resId = ResourceHelper.getViewId(context, "p1_phone2");
        if (resId != 0) {
            phoneTwoImage = (ImageView) findViewById(resId);
            // Reuses the first phone drawable, so both phone views show the same picture.
            resId = context.getResources().getIdentifier("p1_phone", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, phoneTwoImage, context);
        }
        resId = ResourceHelper.getViewId(context, "p1_2_lifeaccount");
        if (resId != 0) {
            lifeAccountImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_2_lifeaccount", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, lifeAccountImage, context);
        }
        resId = ResourceHelper.getViewId(context, "p1_2_cupconch");
        if (resId != 0) {
            cupConchImage = (ImageView) findViewById(resId);
            resId = context.getResources().getIdentifier("p1_2_cupconch", "drawable", context.getPackageName());
            Versioning.setBackgroundDrawable(resId, cupConchImage, context);
        }
        // Finishes binding with the last page's views, which the listener and buildPageAnimations
        // also need.
        bindLastPageImages();
    }

    /**
     * Reads view widths, which are 0 before layout, so it is called from onWindowFocusChanged,
     * after the views are measured. Each block wraps one view, adds animation objects built with
     * the shared easing and reverseFlag, and registers the wrapper on the pager.
     */
    private void buildPageAnimations() {
        if (pager == null) {
            return;
        }

        //启动页动画效果
        //背景
        {
            // The first background gets one c_2 object on its wrapper.
            b_2 bgOneAnimation = new b_2(bgOneView);
            c_2 bgOneObject = new c_2(0, 0.0f, 1, 1.0f, 0.0f,
                    easing, reverseFlag);
            bgOneAnimation.a(bgOneObject);
            pager.a(bgOneAnimation);
        }
        //笔
        {
            // The pen image's width, negated, goes into its e object, so the distance follows the
            // measured width.
            b_2 bookPenAnimation = new b_2(bookPenImage);
            e bookPenObject = new e(0, 0.0f, 1, 0.0f,
                    0.0f, -bookPenImage.getWidth(),
                    0, easing, reverseFlag);
            bookPenAnimation.a(bookPenObject);
            pager.a(bookPenAnimation);
        }
        //帐本
        {
            // The paper image's e object uses the negated screen width.
            b_2 computerPaperAnimation = new b_2(computerPaperImage);
            offset = computerPaperImage.getWidth() - screenWidth;
            e computerPaperObject = new e(0, 0.0f, 1, 0.0f,
                    0.0f, -screenWidth,
                    0, easing, reverseFlag);
            computerPaperAnimation.a(computerPaperObject);
            pager.a(computerPaperAnimation);
        }

        //手机移入
        {
            // This view carries two objects, one starting at page 0 with no distance and one at
            // page 1 using the negated screen width.
            b_2 phoneAnimation = new b_2(phoneImage);
            e phoneInObject = new e(0, 0.0f, 1, 0.0f,
                    0.0f,
                    0.0f, 0.0f, easing, reverseFlag);
            phoneAnimation.a(phoneInObject);

            //手机移出
            e phoneOutObject = new e(1, 0.0f, 1, 0.0f,
                    0.0f,
                    -screenWidth, 0.0f, easing, reverseFlag);
            phoneAnimation.a(phoneOutObject);
            pager.a(phoneAnimation);
        }

        //工作账号移入
        {
            // Three c_2 objects are added to this one view's wrapper.
            b_2 workAccountAnimation = new b_2(workAccountImage);
            c_2 lifeAccountTranslate = new c_2(0, 0.0f, 0, 1, 0.0f,
                    easing, reverseFlag);
            workAccountAnimation.a(lifeAccountTranslate);

            c_2 currentTranslate = new c_2(0, 0.85f, 1, 1, 0.0f,
                    easing, reverseFlag);
            workAccountAnimation.a(currentTranslate);
            c_2 rightTranslate = new c_2(1, 0.0f, 1, 0.0f, 0.0f,
                    easing, reverseFlag);
            workAccountAnimation.a(rightTranslate);
            pager.a(workAccountAnimation);
        }

        //标题移动
        {
            // The title view id is used without a zero check.
            b_2 titleOneAnimation = new b_2(findViewById(ResourceHelper.getViewId(context, "ll_title1")));

            //标题移出
            e titleToRightObject = new e(1, 0.0f, 1, 0.0f,
                    0.0f,
                    -screenWidth, 0.0f, easing, reverseFlag);

            titleOneAnimation.a(titleToRightObject);

            //标题移入
            e titleToCenterObject = new e(0, 0.0f, 0, 0.0f,
                    0.0f,
                    0.0f, 0.0f, easing, reverseFlag);
            titleOneAnimation.a(titleToCenterObject);
            pager.a(titleOneAnimation);
        }

        //第二张背景
        {
            // This background carries one c_2 object and one e object using the negated screen
            // width.
            b_2 bgTwoAnimation = new b_2(bgTwoView);
            c_2 currentTranslate = new c_2(0, 0.0f, 1, 0.0f,
                    1.0f, easing, reverseFlag);
            bgTwoAnimation.a(currentTranslate);

            e rightTranslate = new e(1, 0.0f, 1, 0.0f,
                    0.0f, -screenWidth,
                    0.0f, easing, reverseFlag);
            bgTwoAnimation.a(rightTranslate);
            pager.a(bgTwoAnimation);
        }

        //茶海螺
        {
            b_2 cupConchAnimation = new b_2(cupConchImage);

            // For a 1080-pixel screen offset becomes -1080; the objects below pass both -1080 and
            // 1080, one per direction.
            offset = screenWidth;
            offset = -offset;
            e leftToCenterObject = new e(0, 0.0f, 0, offset,
                    0.0f, .0f,
                    0.0f, easing, reverseFlag);
            cupConchAnimation.a(leftToCenterObject);

            e centerToLeftObject = new e(0, 0.0f, 1, offset,
                    0.0f, -offset,
                    0.0f, easing, reverseFlag);
            cupConchAnimation.a(centerToLeftObject);

            e centerToRightObject = new e(1, 0.0f, 1, 0,
                    0.0f, offset,
                    0.0f, easing, reverseFlag);

            cupConchAnimation.a(centerToRightObject);
            pager.a(cupConchAnimation);
        }

        //花
        {
            b_2 flowerAnimation = new b_2(flowerImage);

            // Width plus the flower_ml dimension, so a 200-pixel image with a 24-pixel margin
            // gives 224.
            offset = flowerImage.getWidth() + ResourceHelper.getDimension(context, "flower_ml");
            //从最左边移到正常位置
            e leftToCenterObject = new e(0, 0.0f, 0, -offset,
                    0.0f, 0.0f,
                    0.0f, easing, reverseFlag);
            flowerAnimation.a(leftToCenterObject);

            e centerToLeftObject = new e(0, 0.0f, 1, -offset,
                    0.0f, offset,
                    0.0f, easing, reverseFlag);
            flowerAnimation.a(centerToLeftObject);

            e rightTranslate = new e(1, 0.0f, 1, 0.0f,
                    0.0f, -screenWidth,
                    0.0f, easing, reverseFlag);
            flowerAnimation.a(rightTranslate);
            pager.a(flowerAnimation);
        }

        //账本
        {
            // Both objects for this image use the shared easing; one takes the negated screen
            // width, the other only zero distances.
            b_2 lifeAccountAnimation = new b_2(lifeAccountImage);

            e rightTranslate = new e(1, 0.0f, 1, 0.0f,
                    0.0f, -screenWidth,
                    0.0f, easing, reverseFlag);
            lifeAccountAnimation.a(rightTranslate);

            e centerToLeftObject = new e(0, 0, 1, 0,
                    0.0f, 0.0f,
                    0.0f, easing, reverseFlag);
            lifeAccountAnimation.a(centerToLeftObject);

            pager.a(lifeAccountAnimation);
        }

        //滑水板
        {
            // The surf board's own width, negated and positive, sets its distances, so a wider
            // image moves further.
            b_2 surfBoardAnimation = new b_2(surfBoardImage);

            //从最左边移到正常位置
            e leftToCenterObject = new e(0, 0.0f, 0, -surfBoardImage.getWidth(),
                    0.0f, 0.0f,
                    0.0f, easing, reverseFlag);
            surfBoardAnimation.a(leftToCenterObject);

            e centerToLeftObject = new e(0, 0.0f, 1, -surfBoardImage.getWidth(),
                    0.0f, surfBoardImage.getWidth(),
                    0.0f, easing, reverseFlag);
            surfBoardAnimation.a(centerToLeftObject);

            e rightTranslate = new e(1, 0.0f, 1, 0.0f,
                    0.0f, -screenWidth,
                    0.0f, easing, reverseFlag);
            surfBoardAnimation.a(rightTranslate);
            pager.a(surfBoardAnimation);
        }

        //第四屏背景
        {
            // Objects here use the full screen width, positive and negated.
            b_2 bgFourAnimation = new b_2(bgFourView);
            e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                    0.0f, 0.0f,
                    0.0f, easing, reverseFlag);
            bgFourAnimation.a(leftToCenterObject);
            e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                    0.0f, -screenWidth,
                    0.0f, easing, reverseFlag);
            bgFourAnimation.a(centerToLeftObject);
            pager.a(bgFourAnimation);
        }

        //第四屏
        if (navStyle != 0) {
            //手机AnimObject
            {
                // This block and the three after it are built only when navStyle is not 0.
                b_2 deviceAnimation = new b_2(deviceImage);

                e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                        0.0f, 0.0f,
                        0.0f, easing, reverseFlag);
                deviceAnimation.a(leftToCenterObject);
                e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                        0.0f, -screenWidth,
                        0.0f, easing, reverseFlag);
                deviceAnimation.a(centerToLeftObject);

                pager.a(deviceAnimation);
            }
            //里面的C
            {
                b_2 pageThreeCAnimation = new b_2(pageThreeImageC);

                e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                        0.0f, 0.0f,
                        0.0f, easing, reverseFlag);
                pageThreeCAnimation.a(leftToCenterObject);
                e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                        0.0f, -screenWidth,
                        0.0f, easing, reverseFlag);
                pageThreeCAnimation.a(centerToLeftObject);
                pager.a(pageThreeCAnimation);
            }

            //里面的A
            {
                b_2 pageThreeAAnimation = new b_2(pageThreeImageA);

                e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                        0.0f, 0.0f,
                        0.0f, easing, reverseFlag);
                pageThreeAAnimation.a(leftToCenterObject);
                e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                        0.0f, -screenWidth,
                        0.0f, easing, reverseFlag);
                pageThreeAAnimation.a(centerToLeftObject);
                pager.a(pageThreeAAnimation);
            }
            //里面的B
            {
                b_2 pageThreeBAnimation = new b_2(pageThreeImageB);

                e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                        0.0f, 0.0f,
                        0.0f, easing, reverseFlag);
                pageThreeBAnimation.a(leftToCenterObject);
                e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                        0.0f, -screenWidth,
                        0.0f, easing, reverseFlag);
                pageThreeBAnimation.a(centerToLeftObject);
                pager.a(pageThreeBAnimation);
            }
            {
                // The mask gets the same pair of screen-width objects as the device image.
                b_2 maskAnimation = new b_2(maskImage);

                e leftToCenterObject = new e(0, 0.0f, 0, screenWidth,
                        0.0f, 0.0f,
                        0.0f, easing, reverseFlag);
                maskAnimation.a(leftToCenterObject);
                e centerToLeftObject = new e(1, 0.0f, 1, screenWidth,
                        0.0f, -screenWidth,
                        0.0f, easing, reverseFlag);
                maskAnimation.a(centerToLeftObject);
                pager.a(maskAnimation);
            }
        }

        //文字动画
        {
            b_2 slideTitleAnimation = new b_2(slideTitleView);
            // Each half uses integer division before adding: a 301-pixel view on a 1080-pixel
            // screen gives 150 + 540 = 690.
            offset = slideTitleView.getWidth() / 2 + screenWidth / 2;
            e leftToCenterObject = new e(1, 0.0f, 1, offset,
                    0.0f, -offset,
                    0.0f, easing, reverseFlag);
            slideTitleAnimation.a(leftToCenterObject);

            e slideTransAnimation = new e(0, 0.0f, 0, offset,
                    0.0f,
                    0.0f, 0.0f, easing, reverseFlag);

            slideTitleAnimation.a(slideTransAnimation);
            pager.a(slideTitleAnimation);
        }
    }

    /**
     * Runs on every focus gain or loss until the first scroll-state change sets pagesRevealed,
     * because only then are widths measured and the guide not yet moved.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!pagesRevealed) {
            buildPageAnimations();
            // Auto-play walks through every page and ends the guide; otherwise only one move to
            // page 1 is scheduled.
            if (AbTestUtil.isAutoPlayEnabled(context)) {
                handler.removeMessages(msgAdvance);
                handler.sendEmptyMessageDelayed(msgAdvance, 1500);
            } else {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Clearing every pending message first keeps the Handler from moving pages or calling
     * finishGuide again after this activity ends.
     */
    private void finishGuide() {
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, MainActivity.class));
        // NEW_TASK is added to the intent that opens MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "nav");
        startActivity(intent);
        // Committed synchronously before finish, so the next launch returns early in onCreate.
        navPrefs.edit().putBoolean("nav", true).commit();
        finish();
    }

    /**
     * Binds the last page's background, device image, mask and title; the background drawable is
     * applied only when it exists.
     */
    private void bindLastPageImages() {
        resId = ResourceHelper.getViewId(context, "bg4");
        if (resId != 0) {
            bgFourView = findViewById(resId);
            resId = context.getResources().getIdentifier("bg3", "drawable", context.getPackageName());
            if (resId != 0) {
                Versioning.setBackgroundDrawable(resId, bgFourView, context);
            }
        }

        //设备AnimView
        resId = ResourceHelper.getViewId(context, "p4_device");
        if (resId != 0) {
            deviceImage = (ImageView) findViewById(resId);
            // Both branches load the p4_device_fs bitmap, so navStyle does not change the image.
            if (navStyle != 0) {
                deviceImage.setImageBitmap(ResourceHelper.getBitmap(context, "p4_device_fs"));
            } else {
                deviceImage.setImageBitmap(ResourceHelper.getBitmap(context, "p4_device_fs"));
            }
        }

        resId = ResourceHelper.getViewId(context, "mask");
        if (resId != 0) {
            maskImage = (ImageView) findViewById(resId);
            maskImage.setImageBitmap(ResourceHelper.getBitmap(context, "mask"));
        }

        resId = ResourceHelper.getViewId(context, "iv_slide");
        // The title view id is used without a zero check; buildPageAnimations reads this view's
        // width.
        slideTitleView = findViewById(ResourceHelper.getViewId(context, "ll_title4"));
    }


    /**
     * Start time of the current visible stretch and the length of the latest one.
     */
    private long startTimeMillis, stayDurationMillis;

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so each visible stretch is timed on its own.
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop overwrites the value rather than adding to it, so only the latest stretch is
        // reported.
        stayDurationMillis = System.currentTimeMillis() - startTimeMillis;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adding 500 before dividing rounds to the nearest second: 12300 ms gives 12 and 12600 ms
        // gives 13.
        EventTracker.getInstance().newEvent().description("用户在新手引导界面停留时间").eventId(37000).value((stayDurationMillis + 500) / 1000).send(context);
    }
}
