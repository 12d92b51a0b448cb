/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resourceids;

public final class AltSingleResourceIds {

    public static final int resourceId = 2131492996;
}
