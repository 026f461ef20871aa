package com.pelrera.memorial;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
