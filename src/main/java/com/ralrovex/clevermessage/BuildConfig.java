package com.ralrovex.clevermessage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
