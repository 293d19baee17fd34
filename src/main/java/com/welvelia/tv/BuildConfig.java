package com.welvelia.tv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvelia.tv";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.4.44";
  public static final int VERSION_CODE = 58;
}
