/*
 * Declares the package's custom C2D_MESSAGE permission name as a string constant.
 */
package evneLio.com.es;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="evneLio.com.es.permission.C2D_MESSAGE";
    }
}
