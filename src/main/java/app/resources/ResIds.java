/*
 * Holds three fixed integer resource identifiers as public constants for other code.
 */
package app.resources;

public final class ResIds {
    public static final int logoId = 2131230952;
    public static final int iconId = 2131231206;
    public static final int placeholderId = 2131231301;
}
