package com.mivelio.sociable.beta;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
