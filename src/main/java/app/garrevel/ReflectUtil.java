/*
 * Looks up fields, methods and classes by name through reflection, turning every failure into
 * null. findField climbs from the given class through each superclass, so inherited and private
 * fields are found, and getFieldValue reads through it. invokeMethod does its own climb for a
 * no-argument method, and findClass only delegates to classForName.
 */
package app.garrevel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Null-safe reflection: every lookup walks the class hierarchy and gives null instead of throwing.
 */
public abstract class ReflectUtil {

    public static Field findField(Class type, String name) {
        for (Class current = type; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredField sees only the current class, so a miss throws and the loop
                // tries the superclass; the first match wins, so a subclass field hides a
                // same-named one above it.
                return current.getDeclaredField(name);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static Object getFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Field field = findField(target.getClass(), name);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Calls the no-argument method of that name; null when it is missing or throws. */
    public static Object invokeMethod(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Class current = target.getClass(); current != null; current = current.getSuperclass()) {
            try {
                // Only NoSuchMethodException moves the search upward; any other failure, including
                // an exception thrown by the invoked method itself, returns null at once.
                Method method = current.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Class findClass(String name) {
        return classForName(name);
    }
}
