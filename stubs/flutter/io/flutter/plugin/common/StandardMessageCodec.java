// Stand-in for the Flutter embedding: values cross a channel as the standard codec delivers them
// (maps as HashMap, lists as ArrayList, integers as Integer when they fit, else Long).
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public Object transfer(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double
                || value instanceof Integer || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof double[]) {
            return value;
        }
        if (value instanceof Long || value instanceof Short || value instanceof Byte) {
            long l = ((Number) value).longValue();
            return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(transfer(e.getKey()), transfer(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(transfer(o));
            }
            return list;
        }
        // A BigInteger is refused here, though Flutter's codec sends it as a hexadecimal string.
        throw new IllegalArgumentException("Unsupported value: " + value + " of " + value.getClass());
    }
}
