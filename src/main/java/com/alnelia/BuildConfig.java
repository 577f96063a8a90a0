package com.alnelia;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
