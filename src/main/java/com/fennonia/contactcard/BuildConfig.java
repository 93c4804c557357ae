package com.fennonia.contactcard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
