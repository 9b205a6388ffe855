package com.elsatro.tictactoe;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
