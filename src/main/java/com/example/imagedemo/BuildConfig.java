package com.example.imagedemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
