/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.nordezo.zhongxing;

public final class Manifest {

  public static final class permission {

    public static final String JPUSH_MESSAGE="com.nordezo.zhongxing.permission.JPUSH_MESSAGE";

  }
}
