/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package za.co.galdalia.myisuzu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "za.co.galdalia.myisuzu.permission.C2D_MESSAGE";
    }
}
