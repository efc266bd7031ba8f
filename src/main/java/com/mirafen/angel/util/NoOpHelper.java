/*
 * Takes a string and does nothing with it.
 */
package com.mirafen.angel.util;

public class NoOpHelper {
    public static void ignore(String string) {}
}
