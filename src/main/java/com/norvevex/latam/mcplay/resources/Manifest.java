/*
 * Holds the same C2D_MESSAGE permission name under the resources package.
 */
package com.norvevex.latam.mcplay.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvevex.latam.mcplay.permission.C2D_MESSAGE";
    }
}
