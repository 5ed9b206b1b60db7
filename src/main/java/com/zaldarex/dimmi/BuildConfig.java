package com.zaldarex.dimmi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zaldarex.dimmi.rhino";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rhino";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "0.11.9";
  public static final String HOST = "https://rhino.app.example";
  public static final String PRIVACY_POLICY_URL = "http://rhino.app.example/politica-de-privacidade";
  public static final String TERMS_OF_USE = "http://rhino.app.example/termos-de-uso";
}
