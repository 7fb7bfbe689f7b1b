package com.galtenor.kxqp.background_resident.phone;

import android.content.Context;
import android.os.Build;

/** The model key under which a phone's settings screens are looked up: maker and model. */
public class Phone_Model {
    public static String getModel(Context context) {
        return (Build.MANUFACTURER + " " + Build.MODEL).trim().toLowerCase();
    }
}
