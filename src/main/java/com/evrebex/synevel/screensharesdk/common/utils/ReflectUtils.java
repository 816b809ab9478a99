package com.evrebex.synevel.screensharesdk.common.utils;

import java.lang.reflect.Method;

/**
 * Calls a (possibly hidden) method by name: reflect(obj).method(name, args...).get().
 * A method that cannot be found or called throws RuntimeException.
 */
public class ReflectUtils {
    private final Object mObject;

    private ReflectUtils(Object object) {
        mObject = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    public ReflectUtils method(String name, Object... args) {
        for (Class<?> type = mObject.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return new ReflectUtils(method.invoke(mObject, args));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("No method " + name + " in " + mObject.getClass());
    }

    public <T> T get() {
        return (T) mObject;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type.isPrimitive()) {
                type = type == int.class ? Integer.class : type == boolean.class ? Boolean.class
                        : type == long.class ? Long.class : type;
            }
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
