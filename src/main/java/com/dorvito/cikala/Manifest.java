package com.dorvito.cikala;

/**
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dorvito.cikala.permission.C2D_MESSAGE";
    }
}
