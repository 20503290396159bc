package com.king.candycrushsodasaga.china;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
