package com.galtenor.common.main_export;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galtenor.common.main_export";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_SHOW_TASK_MANAGER = true;
  public static final String assitantName = "Multiple Accounts Assist";
  public static final String vmJarName = "lbvmrt";
  public static final String RAL_APPLICATION_ID = "com.galtenor.multiaccounts";
  public static final boolean BUILD_DEBUG_SERVER = false;
  public static final boolean BUILD_LOG_SWITCH = false;
  public static final boolean BUILD_VERSION_BIT64 = false;
  public static final boolean BUILD_GOOGLE_TEST_DEVICES = false;
  public static final boolean isMultiaccount = false;
}
