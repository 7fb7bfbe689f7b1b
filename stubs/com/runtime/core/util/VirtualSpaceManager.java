/*
 * Stand-in for the clone engine's virtual-space manager (part of the engine host program, which is
 * not rebuilt here): the assistant calls AssistantHelper makes. It keeps the assistant package that
 * the app registers and reports it back; no assistant process runs, so the assistant info holds no
 * linked uid until one is registered.
 */
package com.runtime.core.util;

import android.os.Bundle;

public class VirtualSpaceManager {
    private static final VirtualSpaceManager instance = new VirtualSpaceManager();
    private String assistantPackageName;

    public static VirtualSpaceManager getInstance() {
        return instance;
    }

    public synchronized String getAssistantPackageName() {
        return assistantPackageName;
    }

    public synchronized boolean setAssistantPackageName(String packageName, int flags) {
        assistantPackageName = packageName;
        return true;
    }

    /** Null while no assistant is registered; otherwise its package, without a linked uid. */
    public synchronized Bundle getAssistantInfo(int refresh) {
        if (assistantPackageName == null) return null;
        Bundle info = new Bundle();
        info.putString("assistant.pkg", assistantPackageName);
        info.putInt("assistant.uid", 0);
        return info;
    }
}
