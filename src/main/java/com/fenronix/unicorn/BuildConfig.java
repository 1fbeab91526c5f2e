package com.fenronix.unicorn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
