package com.solnobex.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
