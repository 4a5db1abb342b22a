/*
 * Holds the package's custom permission name as a constant for code to reference.
 */
package com.evverex.she.scl.scl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evverex.she.scl.scl.permission.C2D_MESSAGE";
    }
}
