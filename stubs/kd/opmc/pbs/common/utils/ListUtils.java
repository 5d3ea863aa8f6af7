// Stand-in for the performance base app's list helpers.
package kd.opmc.pbs.common.utils;

import java.util.List;
import java.util.function.Consumer;

public class ListUtils {
    /** Hands the list on in chunks of at most size items. */
    public static <T> void excute(List<T> list, int size, Consumer<List<T>> consumer) {
        for (int from = 0; from < list.size(); from += size) {
            consumer.accept(list.subList(from, Math.min(from + size, list.size())));
        }
    }
}
