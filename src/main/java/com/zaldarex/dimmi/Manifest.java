/*
 * Declares the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.zaldarex.dimmi;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.zaldarex.dimmi.rhino.permission.C2D_MESSAGE";
  }
}
