/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.app.appslab.LotsTV;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.app.appslab.LotsTV.permission.C2D_MESSAGE";
    }
}
