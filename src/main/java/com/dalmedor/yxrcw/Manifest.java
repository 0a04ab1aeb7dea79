package com.dalmedor.yxrcw;

public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, built from the app package com.dalmedor.yxrcw.
     */
    public static final String JPUSH_MESSAGE="com.dalmedor.yxrcw.permission.JPUSH_MESSAGE";
  }
}
