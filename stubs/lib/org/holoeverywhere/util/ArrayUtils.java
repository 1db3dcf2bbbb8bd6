// Stand-in for the HoloEverywhere library (not served by any registry): the one helper the app calls.
package org.holoeverywhere.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean contains(int[] array, int value) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }
}
