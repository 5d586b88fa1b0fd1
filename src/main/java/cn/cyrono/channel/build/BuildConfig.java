package cn.cyrono.channel.build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.cyrono.channel.c3839";
  public static final String BUILD_TYPE = "release";
}
