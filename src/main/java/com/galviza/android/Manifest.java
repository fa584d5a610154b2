package com.galviza.android;

/**
 * An auto-generated helper class for accessing resources defined
 * in the AndroidManifest.xml
 */
public final class Manifest {
  /**
   * Permissions that are defined in the AndroidManifest.xml
   */
  public static final class permission {
    /**
     * Permission to receive Google Cloud Messaging data.
     */
    public static final String C2D_MESSAGE = "com.galviza.fwc.permission.C2D_MESSAGE";
  }
}
