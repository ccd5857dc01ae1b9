// Stand-in for Kotlin's mapOf: a map that keeps the pairs' order.
package collection;

import java.util.LinkedHashMap;
import java.util.Map;
import tuple.Pair;

public final class MapFactory {
  public static Map<Object, Object> mapOf(Pair... pairs) {
    Map<Object, Object> map = new LinkedHashMap<>();
    for (Pair pair : pairs) map.put(pair.first, pair.second);
    return map;
  }
}
