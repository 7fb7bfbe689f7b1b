package com.galtenor.multiaccount;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtenor.multiaccounts";
  public static final String FLAVOR = "unknownMainUi";
  public static final int VERSION_CODE = 554;
  public static final String VERSION_NAME = "4.6.4";
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  // Fields from product flavor: unknown
  public static final String FLAVOR_appStore = "unknown";
  // Fields from product flavor: mainUi
  public static final String FLAVOR_ui = "mainUi";
}
