/*
 * A compile-time switch that turns on error logging in network code.
 */
package com.app.util;

public class DebugConfig {

    public static final boolean DEBUG = true;
}
