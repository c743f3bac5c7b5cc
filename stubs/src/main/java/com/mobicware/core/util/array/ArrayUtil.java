/*
 * Stand-in for the engine core's array helper (not served by any registry).
 */
package com.mobicware.core.util.array;

import java.lang.reflect.Array;

public class ArrayUtil {

    /** A new array of the given component type: the old elements (a null array counts as empty) and then item. */
    public static Object[] increase(Object[] array, Object item, Class<?> componentType) {
        int length = array == null ? 0 : array.length;
        Object[] grown = (Object[]) Array.newInstance(componentType, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, grown, 0, length);
        }
        grown[length] = item;
        return grown;
    }
}
