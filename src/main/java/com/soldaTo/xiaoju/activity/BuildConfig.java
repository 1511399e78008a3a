package com.soldaTo.xiaoju.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
