package com.tellatra.gamebuzzer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
