/*
 * Holds index constants and seven integer attribute-id arrays as public static fields for lookup
 * elsewhere.
 */
package app.resources;

public final class StyleableIds {

    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    /**
     * These two repeat the values 0 and 1 already held by indexZero and indexOne.
     */
    public static final int altIndexZero = 0;
    public static final int altIndexOne = 1;

    /**
     * Each array lists its values in ascending order.
     */
    public static final int[] styleableFrame = new int[] {
            16843173, 16843551, 16844359, 2130903084, 2130903586
    };
    public static final int[] styleableTabs = new int[] {
            2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492
    };
    public static final int[] styleableCustom = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903484, 2130903493, 2130903494, 2130903495, 2130904121
    };
    public static final int[] styleableRadio = new int[] {
            16842755, 16842960, 16842961
    };
    /**
     * Both entries also appear in styleableRadio, as its first and third values.
     */
    public static final int[] styleableShort = new int[] {
            16842755, 16842961
    };
    public static final int[] styleableText = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051
    };
    /**
     * Its first value also opens styleableFrame.
     */
    public static final int[] styablePair = new int[] {
            16843173, 16844052
    };
}
