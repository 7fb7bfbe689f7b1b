package com.galtenor.kxqp.provider;

import android.content.Context;

/**
 * The application context that AppContextHolder hands out. KXQPApplication sets it first thing in
 * attachBaseContext, before any delegate runs.
 */
public class ApplicationContextProvider {
    public static volatile Context context;
}
