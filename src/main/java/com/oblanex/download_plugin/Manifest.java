/*
 * Exposes one permission name as a string constant inside a nested permission class.
 */
package com.oblanex.download_plugin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvevex.latam.mcplay.permission.C2D_MESSAGE";
    }
}
