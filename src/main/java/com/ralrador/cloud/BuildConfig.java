package com.ralrador.cloud;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralrador.cloud.mobile.university.washu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "washuProd";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "5.0.1";
  // Fields from product flavor: washuProd
  public static final String FLAVOR_target = "prod";
  public static final String FLAVOR_university = "washu";
  public static final String SCHOOL_ID = "s_dkkdchybpqlxcrx05qbn9qpy";
  public static final String SCHOOL_LAT = "38.648357";
  public static final String SCHOOL_LONG = "-90.310651";
  public static final String SCHOOL_NAME_LONG = "Washington University in St. Louis";
  public static final String SCHOOL_NAME_SHORT = "WashU";
}
