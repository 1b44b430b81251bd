// Stand-in for the application server's utilities.
package weblogic.utils;

import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copyAndSort(byte[] array) {
        byte[] copy = array.clone();
        Arrays.sort(copy);
        return copy;
    }
}
