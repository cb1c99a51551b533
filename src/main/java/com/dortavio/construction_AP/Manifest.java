/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time constant string.
 */
package com.dortavio.construction_AP;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dortavio.construction_AP.permission.C2D_MESSAGE";
    }
}
