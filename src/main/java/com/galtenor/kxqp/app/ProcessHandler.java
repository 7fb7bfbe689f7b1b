package com.galtenor.kxqp.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 进程生命周期处理器
 * <p>
 * 每个进程根据自身类型选择对应的 Handler 处理以下生命周期：
 * - attachApplication: 程序入口
 * - onCreate: Application 创建
 * - onTerminate: 程序终止
 * - onTrimMemory: 内存吃紧回调
 * - onConfigurationChanged: 配置变化
 * - onLowMemory: 低内存回调
 */
public class ProcessHandler {

    /**
     * Null until attachApplication runs. Subclasses that override it must call super first so
     * onCreate and later callbacks can use it.
     */
    protected Application application;

    /**
     * 程序入口，进程初始化
     */
    protected void attachApplication(Application application, Context base) {
        this.application = application;
    }

    public void onCreate() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }
}
