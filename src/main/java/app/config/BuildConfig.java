package app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.layout.engine";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = -1;

  public static final String FLAVOR = "";

  public static final String BUILD_TIME = "2023-03-16 19:42:12";
}
