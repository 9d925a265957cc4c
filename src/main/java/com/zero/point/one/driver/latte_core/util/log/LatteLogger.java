/*
 * Gates calls to the orhanobut Logger behind a level threshold. Each static method forwards its
 * message, most of them under a per-call tag, only when LEVEL is at or below that method's own
 * constant. LEVEL starts at VERBOSE, so every method logs; setting it to NOTHING would silence all
 * of them.
 */
package com.zero.point.one.driver.latte_core.util.log;

import com.orhanobut.logger.Logger;

/**
 * A logger for debug mode
 */
public class LatteLogger {

    private final static int VERBOSE = 1;
    private final static int DEBUG = 2;
    private final static int INFO = 3;
    private final static int WARN = 4;
    private final static int ERROR = 5;
    private final static int NOTHING = 6;
    /**
     * Threshold compared by every method; for example, a value of WARN drops v, d and i calls but
     * still lets w, json and e through.
     */
    private static int LEVEL = VERBOSE;

    public LatteLogger() {
    }

    public static void v(String tag,String msg) {
        if (LEVEL <= VERBOSE) {
            Logger.t(tag).v(msg);
        }
    }

    public static void d(String tag, Object msg) {
        if (LEVEL <= DEBUG) {
            Logger.t(tag).d(msg);
        }

    }

    public static void d(Object msg) {
        if (LEVEL <= DEBUG) {
            Logger.d(msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LEVEL <= INFO) {
            Logger.t(tag).i(msg);
        }

    }

    public static void w(String tag, String msg) {
        if (LEVEL <= WARN) {
            Logger.t(tag).w(msg);
        }
    }

    public static void json(String tag, String msg) {
        if (LEVEL <= WARN) {
            Logger.t(tag).json(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= ERROR) {
            Logger.t(tag).e(msg);
        }

    }
}
