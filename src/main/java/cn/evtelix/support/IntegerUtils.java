package cn.evtelix.support;

public class IntegerUtils {

    /** Unboxes the array; a null element becomes 0 and a null array gives null. */
    public static int[] integerArray2Int(Integer[] values) {
        if (values == null) {
            return null;
        }
        int[] out = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? 0 : values[i];
        }
        return out;
    }
}
