package com.dortavio.construction_AP;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortavio.construction_AP";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String URL = "https://cdms.backend.example/cdms-te/sb/communitymobile/mobilev1/";
  public static final String APP_NAME = "CMS";
}
