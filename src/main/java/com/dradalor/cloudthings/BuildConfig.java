package com.dradalor.cloudthings;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dradalor.cloudthings";
    public static final String URL_PROFILE = "https://profile.vendor.example/";
    public static final String URL_LOGIN = "https://auth.vendor.example/";
    public static final String MY_DRADALOR_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String MY_DRADALOR_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String BASEURL_AUTHORIZATION = "auth.vendor.example";
    public static final String AUTHORIZATION_REDIRECT_URL = "https://device-login.vendor.example/integration/authorization/logo";
    public static final String BUILD_TYPE = "release";
}
