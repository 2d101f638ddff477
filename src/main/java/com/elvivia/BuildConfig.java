package com.elvivia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
