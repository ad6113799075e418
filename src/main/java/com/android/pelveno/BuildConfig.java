package com.android.pelveno;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
