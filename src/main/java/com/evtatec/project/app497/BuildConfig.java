package com.evtatec.project.app497;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
