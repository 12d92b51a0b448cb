/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resourceids;

public final class SingleResourceIds {

    public static final int resourceId = 2130968707;
}
