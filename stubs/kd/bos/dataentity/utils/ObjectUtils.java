// Stand-in for the platform's object helpers: empty means null, "", or an empty collection, map or array.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    public static boolean isEmpty(Object o) {
        return o == null || "".equals(o) || o instanceof Collection && ((Collection<?>) o).isEmpty()
                || o instanceof Map && ((Map<?, ?>) o).isEmpty() || o.getClass().isArray() && Array.getLength(o) == 0;
    }
}
