/*
 * Builds one statistics record and hands it to the statistics manager for upload on a background
 * pool. A caller gets a fresh builder from getInstance, calls builder() to create the bean, chains
 * setters that write into it, then calls build or buildImmediate. Every setter and both build
 * methods do nothing while no bean exists. The queued upload task reads the mBean field when it
 * runs, so the same builder should not start a new bean until that task has run.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.StatisticBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPool;

public class StatisticsBuilder {
    /**
     * The record being filled. It is null until builder() runs, and each later call to builder()
     * replaces it with a new one rather than clearing it.
     */
    private StatisticBean mBean;

    private StatisticsBuilder() {
    }

    public static StatisticsBuilder getInstance() {
        // Returns a new object on each call, so separate builders share no state.
        return new StatisticsBuilder();
    }

    public StatisticsBuilder builder() {
        mBean = new StatisticBean();
        return this;
    }

    public StatisticsBuilder setId(int id) {
        if (mBean != null) {
            mBean.setId(id);
        }
        return this;
    }

    /**
     * Adds the 1<<30 mode flag to the id, so id 7 becomes 1073741831, and ids above 1073741823
     * wrap to negative values. When uploadNow is false, the bean's id is left as it was.
     */
    public StatisticsBuilder setId(int id, boolean uploadNow) {
        if (mBean != null && uploadNow) {
            mBean.setId(MODE_UPLOAD_IMMEDIATE + id);
        }
        return this;
    }

    public StatisticsBuilder setPriKey1(int value) {
        if (mBean != null) {
            mBean.setPriKey1(value);
        }
        return this;
    }

    public StatisticsBuilder setPriKey2(int value) {
        if (mBean != null) {
            mBean.setPriKey2(value);
        }
        return this;
    }

    public StatisticsBuilder setPriKey3(int value) {
        if (mBean != null) {
            mBean.setPriKey3(value);
        }
        return this;
    }

    public StatisticsBuilder setPriKey4(int value) {
        if (mBean != null) {
            mBean.setPriKey4(value);
        }
        return this;
    }

    /**
     * Each setIntKey method takes no argument and stores 1 in its slot, marking that key as set.
     */
    public StatisticsBuilder setIntKey0() {
        if (mBean != null) {
            mBean.setIntKey0(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey1() {
        if (mBean != null) {
            mBean.setIntKey1(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey2() {
        if (mBean != null) {
            mBean.setIntKey2(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey3() {
        if (mBean != null) {
            mBean.setIntKey3(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey4() {
        if (mBean != null) {
            mBean.setIntKey4(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey5() {
        if (mBean != null) {
            mBean.setIntKey5(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey6() {
        if (mBean != null) {
            mBean.setIntKey6(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey7() {
        if (mBean != null) {
            mBean.setIntKey7(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey8() {
        if (mBean != null) {
            mBean.setIntKey8(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey9() {
        if (mBean != null) {
            mBean.setIntKey9(1);
        }
        return this;
    }

    public StatisticsBuilder setLongKey1(long value) {
        if (mBean != null) {
            mBean.setLongKey1(value);
        }
        return this;
    }

    public StatisticsBuilder setLongKey2(long value) {
        if (mBean != null) {
            mBean.setLongKey2(value);
        }
        return this;
    }

    public StatisticsBuilder setStringKey1(String value) {
        if (mBean != null) {
            mBean.setStringKey1(value);
        }
        return this;
    }

    public StatisticsBuilder setStringKey2(String value) {
        if (mBean != null) {
            mBean.setStringKey2(value);
        }
        return this;
    }

    /**
     * 设置数据的描述信息
     * @param description 自定义描述文字
     */
    public StatisticsBuilder setDescription(String description) {
        if (mBean != null) {
            mBean.description = description;
        }
        return this;
    }

    public StatisticsBuilder setForbid(boolean forbid) {
        if (mBean != null) {
            mBean.setForbid(forbid);
        }
        return this;
    }

    /**
     * Returns at once if the context or bean is missing. Otherwise logging, the forbid check and
     * the upload all run on the statistic pool, not on the caller's thread.
     */
    public void build(Context context) {
        if (context == null || mBean == null) {
            return;
        }
        ThreadPool.statistic(() -> {
            log(mBean);
            // A forbidden bean is logged with its description and never reaches the manager.
            if (mBean.isForbid()) {
                LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
                return;
            }
            StatisticsManager manager = StatisticsManager.getInstance(context);
            if (manager != null) {
                manager.uploadBean(mBean);
            }
        });
    }

    /**
     * Follows the same path as build, except the bean goes to uploadBeanImmediate; the two methods
     * differ only in that call and in their log lines.
     */
    public void buildImmediate(Context context) {
        LogUtil.e("StatisticsBuilder", "buildImmediate ");
        if (context == null || mBean == null) {
            return;
        }
        ThreadPool.statistic(() -> {
            log(mBean);
            if (mBean.isForbid()) {
                LogUtil.d("StatisticsBuilder", "StatisticBean isForbid " + mBean.description);
                return;
            }
            LogUtil.e("StatisticsBuilder", "buildImmediate: start");
            StatisticsManager manager = StatisticsManager.getInstance(context);
            if (manager != null) {
                manager.uploadBeanImmediate(mBean);
            }
        });
    }

    /**
     * Registers the handler on the calling thread's own message queue, so it runs when that
     * thread's Looper goes idle; the calling thread must have a Looper.
     */
    public static void addStaticInIdelHandle(MessageQueue.IdleHandler idleHandler) {
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Called with the bean on the pool thread before the forbid check, so forbidden beans pass
     * through it as well; its body is empty.
     */
    public void log(StatisticBean bean) {

    }

    private static final String TAG = "StatisticsBuilder";
    /**
     * MODE_UPLOAD_IMMEDIATE is 1<<30 = 1073741824, the high bit that setId(int, boolean) adds to
     * ids.
     */
    private static final int MODE_SHIFT = 30;
    private static final int MODE_UPLOAD_IMMEDIATE = 1 << MODE_SHIFT;
}
