/*
 * Saves one bean through the manager's advDataImpl as a job in a queue. invoke first requires the
 * incoming bean to pass both checkBeanValue and checkConformControl, and then queries the store
 * for its stored counterpart. If the counterpart passes checkBeanValue, the two are merged by
 * inflateBean and updated. Otherwise the incoming bean is stamped with the current time and
 * inserted. A bean that fails either first check is only logged.
 */
package com.android.staticslio;

import com.android.staticslio.beans.BaseBean;
import com.android.staticslio.utiltool.UtilTool;

/**
 * 排队方式写入
 */
class SetBeanJob extends OperateStaticsManager.Job {

    final BaseBean targetBean;

    final AdvStatisticsManager advStatisticsManager;

    SetBeanJob(AdvStatisticsManager advStatisticsManager, OperateStaticsManager operateStaticsManager, BaseBean bean) {
        // Job is an inner class of OperateStaticsManager, so this qualified call binds the job to
        // that enclosing instance.
        operateStaticsManager.super();
        this.advStatisticsManager = advStatisticsManager;
        this.targetBean = bean;
    }

    @Override
    protected void invoke() {
        UtilTool.logStatic("AdvStatisticsManager", "setBean: " + targetBean.getmFunId() + "  " + targetBean.getAppId());
        // Both checks are evaluated here for the log and again on the next line.
        UtilTool.logStatic("AdvStatisticsManager", "checkBeanValue(bean)>>>" + advStatisticsManager.checkBeanValue(targetBean) + "checkConformControl(bean)>>>" + advStatisticsManager.checkConformControl(targetBean));
        if (advStatisticsManager.checkBeanValue(targetBean) && advStatisticsManager.checkConformControl(targetBean)) {
            //bean 数据库有没有存储
            BaseBean localbean = (BaseBean) advStatisticsManager.advDataImpl.query(targetBean);
            //合格修改，不合格插入
            if (advStatisticsManager.checkBeanValue(localbean)) {
                UtilTool.logStatic("AdvStatisticsManager", "AdvStatisticsManager setBean  checkBeanValue: true");
                // The merged result from inflateBean is what gets written, not the incoming bean
                // itself.
                BaseBean resultBean = advStatisticsManager.advDataImpl.inflateBean(localbean, targetBean);
                advStatisticsManager.advDataImpl.update(resultBean);
            } else {
                UtilTool.logStatic("AdvStatisticsManager", "AdvStatisticsManager setBean checkBeanValue: false");
                // lastTime is stamped only on insert; an update keeps whatever value inflateBean
                // produces.
                targetBean.setLastTime(System.currentTimeMillis());
                advStatisticsManager.advDataImpl.insert(targetBean);
            }
        }
    }

}
