package com.lannoren.appmakerstorenative;

public final class BuildConfig {
    public static final String APP_ID = "com.lannoren.appmakerstorenative";
}
