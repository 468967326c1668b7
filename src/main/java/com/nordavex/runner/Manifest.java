/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.nordavex.runner;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.nordavex.runner.permission.C2D_MESSAGE";
    }
}
