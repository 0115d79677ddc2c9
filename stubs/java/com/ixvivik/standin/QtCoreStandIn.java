package com.ixvivik.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Java half of the stand-in for the native Qt core, which is not in this repository (see
 * stubs/native/qtcore_standin.c). The native library hands every call it receives to record, one
 * line each, "method(arg, ...)". The two queries of CommonEventNotify answer from the state here:
 * no signed-in user (an empty token) unless one is set.
 */
public class QtCoreStandIn {
    private static final List<String> calls = new ArrayList<>();
    private static String userToken = "";
    private static boolean allowReadClipboard = true;

    public static synchronized void record(String line) {
        System.out.println("[Qt core] " + line);
        calls.add(line);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    public static synchronized String userToken() {
        return userToken;
    }

    public static synchronized void setUserToken(String token) {
        userToken = token;
    }

    public static synchronized boolean allowReadClipboard() {
        return allowReadClipboard;
    }

    public static synchronized void setAllowReadClipboard(boolean allow) {
        allowReadClipboard = allow;
    }
}
