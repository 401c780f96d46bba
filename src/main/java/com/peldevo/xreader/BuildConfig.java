package com.peldevo.xreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
