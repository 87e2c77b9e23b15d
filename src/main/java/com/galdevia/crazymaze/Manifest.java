/*
 * Exposes the app's C2D_MESSAGE permission string as a constant for Java code.
 */
package com.galdevia.crazymaze;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galdevia.crazymaze.permission.C2D_MESSAGE";
    }
}
