package com.lorvelix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnolin.dara.day";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobileBank";
  public static final String BUNDLE_IDENTIFIER = "com.ixnolin.dara.dev.day";
  public static final String APP_ID = "com.ixnolin.dara.day";
  public static final String APP_TYPE = "mobileBank";
  public static final String LOGIN_TEMPLATE = "V3";
  public static final String HOME_TEMPLATE = "V3";
  public static final String APP_THEME = "PRO";
  public static final String MENU_ICONS_VERSION = "V3";
  public static final String APP_VERSION_CODE = "1";
  public static final String APP_VERSION_NAME = "3.1.75";
  public static final String APP_SCHEME = "day-mobilebank";
  public static final String APP_PROVIDER = "com.ixnolin.dara.day.provider";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final String VPN_STATUS_FEATURE = "false";
  public static final String BIOMETRIC_FEATURE = "true";
  public static final String USE_AXIOS = "false";
  public static final String USE_DEXGUARD = "false";
  public static final String APP_DISPLAY_NAME = "دی جت";
  public static final String DEFAULT_LANGUAGE = "fa_ir";
  public static final String SUPPORTED_LANGUAGES = "[{\"locale\":\"fa_ir\", \"title\":\"فارسی\", \"isRtl\":true, \"calendar\":\"jalali\"},{\"locale\":\"en_us\", \"title\":\"English\", \"isRtl\":false, \"calendar\":\"gregorian\"}]";
  public static final boolean DEFAULT_IS_RTL = true;
  public static final String DEFAULT_CALENDAR = "jalali";
  public static final String COUNTRY_CODE = "+98";
  public static final String DEFAULT_CURRENCY_CODE = "IRR";
  public static final String INITIAL_REGION = "{\"latitude\": 35.766508,\"longitude\": 51.411524,\"latitudeDelta\": 15,\"longitudeDelta\": 15}";
  public static final String BANK_ID = "day";
  public static final String SERVER_URL = "https://mobile.server.example/dara/";
  // Field from default config.
  public static final String VERSION_NAME = "3.1.75";
  // Field from default config.
  public static final int VERSION_CODE = 3017501;
}
