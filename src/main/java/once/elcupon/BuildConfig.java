package once.elcupon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "once.elcupon";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 111426002;
  public static final String VERSION_NAME = "2.6.002";
}
