/*
 * Holds the app's permission name strings as constants inside a nested permission class.
 */
package com.obnorel.ramadan.sehrIftaar;

public final class Manifest {

  public static final class permission {
    public static final String MAPS_RECEIVE = "com.obnorel.ramadan.sehrIftaar.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE = "com.obnorel.ramadan.sehrIftaar.permission.C2D_MESSAGE";
  }
}
