/*
 * Static argument guards: checkTrue throws AssertionError carrying the message when the condition
 * is false, and checkNotNull throws IllegalArgumentException on null and otherwise returns the
 * reference.
 */
package com.loopj.android.http;

class Preconditions {
    public static void checkTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new IllegalArgumentException(message + " should not be null!");
        }
        return reference;
    }
}
