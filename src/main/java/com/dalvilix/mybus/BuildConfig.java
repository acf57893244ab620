package com.dalvilix.mybus;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
