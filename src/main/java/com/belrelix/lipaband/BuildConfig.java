package com.belrelix.lipaband;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belrelix.lipaband";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lipaMobile";
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "1.3.6";
    // Fields from product flavor: lipaMobile
    public static final String FLAVOR_brand = "lipa";
    public static final String FLAVOR_device = "mobile";
}
