/*
 * Declares the app's custom push-receive permission name as a string constant.
 */
package com.cynonor.view;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.cynonor.view.permission.MIPUSH_RECEIVE";
  }
}
