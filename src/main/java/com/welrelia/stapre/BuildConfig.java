package com.welrelia.stapre;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
