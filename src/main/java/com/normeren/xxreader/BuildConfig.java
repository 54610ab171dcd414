package com.normeren.xxreader;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
