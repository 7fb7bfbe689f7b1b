/*
 * Integer codes from 1 to 7 that name ad placement kinds, such as icon, banner or one of the
 * splash screens, so that a placement can be passed as a plain int.
 */
package com.galtenor.kxqp.ads;

public class IdType {
    public static final int ICON = 1;
    public static final int LUCKY = 2;
    public static final int BANNER = 3;
    public static final int SPLASH_MAIN = 4;
    public static final int SPLASH_APP = 5;
    public static final int SPLASH_SHORTCUT = 6;
    public static final int SPLASH_ADD_FINISH = 7;
}
