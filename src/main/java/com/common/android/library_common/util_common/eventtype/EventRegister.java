package com.common.android.library_common.util_common.eventtype;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Registers objects with the default EventBus. An object with no @Subscribe handler is left
 * unregistered (EventBus itself would throw for it), and registering twice is not an error.
 */
public class EventRegister {
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (hasSubscriberMethod(subscriber.getClass()) && !bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /** The handlers EventBus accepts: public, one parameter, not static or abstract. */
    private static boolean hasSubscriberMethod(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.")
                    || name.startsWith("android.") || name.startsWith("androidx.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (method.isAnnotationPresent(Subscribe.class)
                        && Modifier.isPublic(modifiers)
                        && !Modifier.isStatic(modifiers) && !Modifier.isAbstract(modifiers)
                        && method.getParameterTypes().length == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
