/*
 * Stand-in for the push client library's log helper: the log tag of a class.
 */
package org.elderen.client;

public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return "Elderen_" + cls.getSimpleName();
    }
}
