/*
 * Permission name strings for the lite package, each prefixed with that package name.
 */
package com.melraro.android.syrefen.jpfr.lite;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.melraro.android.syrefen.jpfr.lite.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.melraro.android.syrefen.jpfr.lite.permission.MAPS_RECEIVE";
  }
}
