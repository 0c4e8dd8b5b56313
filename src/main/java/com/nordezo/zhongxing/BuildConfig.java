package com.nordezo.zhongxing;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
