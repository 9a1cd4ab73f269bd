/*
 * Stores an int in a Hashtable under a key, boxed as an Integer.
 */
package app.util;

import java.util.Hashtable;

public final class MapUtils {

    public final static void putInt(final int value, final Hashtable table, final String key) {
        table.put(key, new Integer(value));
    }

}
