package com.ixvivik.flashpaint;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixvivik.flashpaint";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.1.60330";
  public static final int VERSION_CODE = 60330;
  public static final String SERVER_BASE_URL_FOR_DOMESTIC = "https://album.company.example";
  public static final String SERVER_BASE_URL_FOR_INTERNATIONAL = "https://album.company-intl.example";
  public static final String ACCOUNT_CENTER_URL_FOR_DOMESTIC = "https://user.company.example";
  public static final String ACCOUNT_CENTER_URL_FOR_INTERNATIONAL = "https://user.company-intl.example";
  public static final boolean INTERNATIONAL_HW_UGEE_VERSION = Boolean.parseBoolean("false");
  public static final boolean BOE_VERSION = Boolean.parseBoolean("false");
  public static final boolean LENOVO_VERSION = Boolean.parseBoolean("false");
  public static final boolean INTERNATIONAL_PAD_FLASHPAINT_VERSION = false;
  public static final boolean KID_VERSION = Boolean.parseBoolean("false");
  public static final boolean HW_KID_LEARNING_VERSION = Boolean.parseBoolean("false");
  public static final boolean DISABLE_LAUNCH_VIDEO = Boolean.parseBoolean("false");
  public static final boolean ENABLE_IM_TRANSMISSION = Boolean.parseBoolean("false");
  public static final String TRANSMISSION_SERVER_BASE_URL = "http://cdn.company.example/";
  public static final boolean TRANSMISSION_BY_QINIU = Boolean.parseBoolean("false");
  public static final String TRANSMISSION_SERVER_IP = "www.company.example";
  public static final int TRANSMISSION_SERVER_PORT = Integer.parseInt("5555");
}
