package cn.evtelix.support;

import java.lang.reflect.Method;

import cn.evtelix.support.jarvis.LogRvds;

public class ReflectUtils {

    /**
     * Calls the static method methodName(paramTypes) of the class named clzName, searching the class
     * and then its superclasses, and returns its result. Null when the class or method is missing or
     * the call throws (the cause is logged).
     */
    public static Object callStaticMethod(String clzName, String methodName, Class<?>[] paramTypes, Object[] values) {
        try {
            Class<?> clz = Class.forName(clzName);
            Class<?>[] types = paramTypes == null ? new Class<?>[0] : paramTypes;
            Method method = null;
            for (Class<?> c = clz; c != null && method == null; c = c.getSuperclass()) {
                try {
                    method = c.getDeclaredMethod(methodName, types);
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            if (method == null) {
                LogRvds.e("ReflectUtils", "no method " + clzName + "." + methodName);
                return null;
            }
            method.setAccessible(true);
            return method.invoke(null, values == null ? new Object[0] : values);
        } catch (Exception e) {
            LogRvds.e("ReflectUtils", "call " + clzName + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
