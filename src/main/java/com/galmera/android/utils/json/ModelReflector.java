package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.lang.reflect.Field;

public class ModelReflector {

    /**
     * Sets the field named key on bean (declared on its class or a superclass) from its text
     * form, converted to String, boolean, int, long or double. A missing field, or text that does
     * not fit the field's type, leaves the bean as it was.
     */
    public static void setProperty(Object bean, String key, String value) {
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(bean, value);
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, Boolean.parseBoolean(value) || "1".equals(value));
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, Integer.parseInt(value));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, Long.parseLong(value));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, Double.parseDouble(value));
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.exception(key + ": " + e.getMessage());
                return;
            }
        }
    }
}
