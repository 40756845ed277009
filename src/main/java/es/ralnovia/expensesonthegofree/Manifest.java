/*
 * Holds a permission name string in a nested permission class.
 */
package es.ralnovia.expensesonthegofree;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="es.ralnovia.expensesonthegolite.permission.MAPS_RECEIVE";
    }
}
