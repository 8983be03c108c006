/*
 * Provides a static float-to-int helper that simply delegates to NumericBase.floatToInt.
 */
package app.numeric;

public abstract class NumericConverter extends NumericBase {
    static public int toScaledInt(float f) {
        return NumericBase.floatToInt(f);
    }
}
