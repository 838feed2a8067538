/*
 * Builds log tags that wrap a class's simple name in the SDK label.
 */
package com.ixnolin.faceet.liveness.utils;

public final class LoggerUtil {

    private LoggerUtil() {
    }

    public static String getTag(Class<?> aClass) {
        return "[SDK-Liveness - " + aClass.getSimpleName() + "]";
    }
}
