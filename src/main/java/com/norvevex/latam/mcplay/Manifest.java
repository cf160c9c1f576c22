/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.norvevex.latam.mcplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvevex.latam.mcplay.permission.C2D_MESSAGE";
    }
}
