package com.fenlelia.jump2bot.comun;

/** Constantes de compilacion del modulo comun. */
public final class BuildConfig {
  public static final String API_URL = "https://api.ejemplo.example";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.fenlelia.jump2bot.comun";
  public static final String BUILD_TYPE = "release";
}
