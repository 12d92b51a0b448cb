/*
 * Holds three consecutive integer resource identifiers as compile-time constants.
 */
package app.resourceids;

public final class TripleResourceIds {

    public static final int firstResourceId = 2131296631;

    public static final int secondResourceId = 2131296632;

    public static final int thirdResourceId = 2131296633;
}
