package com.normerel.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.normerel.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://edge.vendor.example/v3/";
  public static final String ID_DISCOVERY_URL = "https://discovery.vendor.example/api/v3/support/";
  public static final String VERSION_NAME = "3.0.7";
}
