/*
 * Holds the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package org.DallaTra.androidapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "org.DallaTra.androidapp.permission.C2D_MESSAGE";
    }
}
