package com.soltavan.contactpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
