// Stand-in for the AlienDroid ORM (not served by any registry): one shared instance per class, built with the application context.
package com.alienlabz.util;

import android.content.Context;

import com.alienlabz.AlienDroid;

import java.util.HashMap;
import java.util.Map;

public final class Beans {

    private static final Map<Class<?>, Object> beans = new HashMap<>();
    private static Context owner;

    private Beans() {
    }

    /**
     * Instances are kept per application context: a new AlienDroid.init context starts afresh.
     */
    public static synchronized <T> T getBean(Class<T> type) {
        Context context = AlienDroid.getContext();
        if (owner != context) {
            beans.clear();
            owner = context;
        }
        Object bean = beans.get(type);
        if (bean == null) {
            try {
                try {
                    bean = type.getConstructor(Context.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    bean = type.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            beans.put(type, bean);
        }
        return type.cast(bean);
    }
}
