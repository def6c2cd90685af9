package com.zenretro.gplay.rpg.sangokushi.koei.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenretro.gplay.rpg.sangokushi.koei.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.9";
  public static final int VERSION_CODE = 1040;
}
