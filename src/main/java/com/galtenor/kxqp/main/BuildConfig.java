package com.galtenor.kxqp.main;

public final class BuildConfig {
  public static final boolean AD_SWITCH = false;
  public static final boolean ALL_BOOT = false;
  public static final boolean AUTO_ROTATE = false;
  public static final boolean BUILD_DEBUG_SERVER = false;
  public static final boolean BUILD_LOG_SWITCH = false;
  public static final boolean BUILD_UMENG_API = false;
  public static final boolean BUILD_VM_PACKAGE_PLUGIN = true;
  public static final String BUILD_TYPE = "release";
  public static final int CHANNEL = 0;
  public static final boolean CLEAR_TASK_ON_START = false;
  public static final boolean DEBUG = false;
  public static final boolean ENABLE_COPY_APK = false;
  public static final boolean ENABLE_DEFAULT_LIST = false;
  public static final boolean ENABLE_QUERY_CFG = false;
  public static final boolean FEATURE_ADVANCED = true;
  public static final boolean FEATURE_ADVANCED_BILLING = false;
  public static final int FEATURE_ADVANCED_DEFAULT_SETTING = -1;
  public static final boolean FEATURE_ADVANCED_MULTIPLE = false;
  public static final boolean FEATURE_ADVANCED_SERVER = false;
  public static final boolean FEATURE_CFG_ON_SDCARD = false;
  public static final boolean FIRST_PUBLISH = false;
  public static final String FLAVOR = "mainUi";
  public static final String GOOGLE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
  public static final boolean IS_SHOW_TASK_MANAGER = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.galtenor.kxqp.main";
  public static final boolean LIB_EXISTS = false;
  public static final boolean PLATFORM_NEW_VM = true;
  public static final String PRODUCT_MONTH = ".subs_m_5.99";
  public static final String PRODUCT_YEAR = ".subs_y_59.99";
  public static final boolean REMOVE_SENSITIVE_PERMISSIONS = true;
  public static final boolean RUNNING_NOTIFICATION_ENABLE = false;
  public static final boolean SHOW_BUY_CONFIRM = false;
  public static final boolean SHOW_LAUNCHING_PROGRESS = false;
  public static final int VERSION_VM_PACKAGE_PLUGIN = 3;

  public static final boolean isMultiaccount = false;

  public static final String RAL_APPLICATION_ID = "com.galtenor.multiaccounts";
  public static final String assitantName = "Multiple Accounts Assist";
  public static final String vmJarName = "lbvmrt";
  public static final String mainJarName = "skall";
  public static final int majiabaoId = 0;
}
