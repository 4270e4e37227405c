/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.welrira;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "co.s12e.one.permission.C2D_MESSAGE";
  }
}
