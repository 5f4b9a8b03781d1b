package com.lorvotro.micocacolaandina;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public final static String APPLICATION_ID = "com.lorvotro.micocacolaandina";

    public final static String BUILD_TYPE = "release";

    // Field from default config
    public final static boolean DEBUG = false;

    // Field from default config
    public final static int VERSION_CODE = 150;

    // Field from default config
    public final static String VERSION_NAME = "17.26.150";

}
