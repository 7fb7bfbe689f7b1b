/*
 * A fluent builder that fills a StatisticBean and hands it to StatisticsManager on the statistics
 * thread pool. reset must be called first, because every setter ignores calls while no bean
 * exists, and both build methods return early without one. build and buildImmediate differ only in
 * which manager upload method they end with. A bean reporting isForbid is logged and dropped.
 */
package com.app.main;

import android.content.Context;

import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.staticslio.beans.StatisticBean;

/**
 * 上传数据构造工具
 */
public class StatisticsBuilder {

    private StatisticBean bean;

    private StatisticsBuilder() {
    }

    public static StatisticsBuilder create() {
        return new StatisticsBuilder();
    }

    /**
     * Each call replaces the bean, discarding any values set before it.
     */
    public StatisticsBuilder reset() {
        this.bean = new StatisticBean();
        return this;
    }

    public StatisticsBuilder priKey1(int priKey1) {
        if (bean != null) {
            bean.setPriKey1(priKey1);
        }
        return this;
    }

    public StatisticsBuilder priKey2(int priKey2) {
        if (bean != null) {
            bean.setPriKey2(priKey2);
        }
        return this;
    }

    public StatisticsBuilder priKey3(int priKey3) {
        if (bean != null) {
            bean.setPriKey3(priKey3);
        }
        return this;
    }

    public StatisticsBuilder priKey4(int priKey4) {
        if (bean != null) {
            bean.setPriKey4(priKey4);
        }
        return this;
    }

    /**
     * This always sets the value 1; it takes no argument.
     */
    public StatisticsBuilder intKey0() {
        if (bean != null) {
            bean.setIntKey0(1);
        }
        return this;
    }

    public StatisticsBuilder longKey1(long longKey1) {
        if (bean != null) {
            bean.setLongKey1(longKey1);
        }
        return this;
    }

    public StatisticsBuilder stringKey1(String stringKey1) {
        if (bean != null) {
            bean.setStringKey1(stringKey1);
        }
        return this;
    }

    public StatisticsBuilder stringKey2(String stringKey2) {
        if (bean != null) {
            bean.setStringKey2(stringKey2);
        }
        return this;
    }

    /**
     * 设置该对象描述信息
     */
    public StatisticsBuilder description(String description) {
        if (bean != null) {
            bean.description = description;
        }
        return this;
    }

    public void build(Context context) {
        if (context == null || bean == null) {
            return;
        }
        // The worker reads the bean field when it runs, not when build is called. A reset or
        // setter call made on the same builder before the task runs changes what is uploaded.
        ThreadPoolManager.executeStatistic(() -> uploadBean(context));
    }

    private void uploadBean(Context context) {
        prepare(bean);
        // The forbid check runs after prepare, so prepare can change the bean before this
        // decision.
        if (bean.isForbid()) {
            LogHelper.Logger.info("StatisticBean", "StatisticBean isForbid " + bean.description);
            return;
        }
        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        // A null manager makes the upload a silent no-op.
        if (statisticsManager != null) {
            statisticsManager.uploadBean(bean);
        }
    }

    /**
     * 即时上传
     */
    public void buildImmediate(Context context) {
        LogHelper.Logger.debug("StatisticsBuilder", "buildImmediate ");
        if (context == null || bean == null) {
            return;
        }
        // Same checks and threading as build, but the task ends in uploadBeanImmediate.
        ThreadPoolManager.executeStatistic(() -> uploadBeanImmediate(context));
    }

    private void uploadBeanImmediate(Context context) {
        prepare(bean);
        if (bean.isForbid()) {
            LogHelper.Logger.info("StatisticsBuilder", "StatisticBean isForbid " + bean.description);
            return;
        }
        LogHelper.Logger.debug("StatisticsBuilder", "buildImmediate: start");
        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        if (statisticsManager != null) {
            statisticsManager.uploadBeanImmediate(bean);
        }
    }

    /**
     * Runs on the worker thread before the isForbid check in both upload paths. Its body leaves
     * the bean unchanged.
     */
    public void prepare(StatisticBean bean) {

    }
}
