package com.ralbetor.mobilerecharge;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
