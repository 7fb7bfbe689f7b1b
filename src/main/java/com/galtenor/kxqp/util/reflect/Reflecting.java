/*
 * Static helpers that wrap Java reflection: loading classes through the shared mClassLoader,
 * building instances, reading public fields and invoking public methods. Each helper catches its
 * exceptions, logs them and returns null. Callers must therefore treat null as failure, and they
 * cannot tell it apart from a genuine null result.
 */
package com.galtenor.kxqp.util.reflect;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflecting {
    private static String TAG = "Reflecting";
    /**
     * Shared by every Class.forName call here; if it is null, Class.forName uses the bootstrap
     * loader.
     */
    public static ClassLoader mClassLoader;

    public static Object getObj(String className) {
        Log.d(TAG, "share className = " + className);
        try {
            // initialize is false, so static initializers are deferred until newInstance runs.
            Class<?> cls = Class.forName(className, false, mClassLoader);
            // Finds a no-argument constructor of any access, but newInstance still throws for one
            // it cannot access, which ends in null.
            Constructor<?> contr = cls.getDeclaredConstructor();
            Object obj = contr.newInstance();
            return obj;
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    public static Object getObj(Class<?> clazz, Object val, String className) {
        return getObj(new Class<?>[]{clazz}, new Object[]{val}, className);
    }

    public static Object getObj(Class<?>[] clazz, Object[] val, String className) {
        Log.d(TAG, "share className = " + className);
        try {
            Class<?> cls = Class.forName(className, false, mClassLoader);
            // The types must match the declared constructor exactly, and val supplies the
            // arguments in the same order.
            Constructor<?> contr = cls.getDeclaredConstructor(clazz);
            Object obj = contr.newInstance(val);
            return obj;
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    public static Class<?> getClass(String clazz) {
        Class<?> cls = null;
        try {
            cls = Class.forName(clazz, false, mClassLoader);
        } catch (ClassNotFoundException e) {
            printError(e);
            Log.d(TAG, clazz);
        }
        return cls;
    }

    public static Object getFiled(String key, Object obj) {
        try {
            // getField sees public fields only, inherited ones included; a null obj throws inside
            // the try and yields null.
            Field f = obj.getClass().getField(key);
            return f.get(obj);
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    public static Object getFiled(String key, Class<?> cls) {
        try {
            Field f = cls.getField(key);
            // A null receiver works only for static fields; an instance field throws and yields
            // null.
            return f.get(null);
        } catch (Exception e) {
            printError(e);
        }
        return null;
    }

    //static method
    public static <T> T invokeMethod(String method, Class<?> clazz) {
        try {
            Method m2 = clazz.getMethod(method);
            // For a static method Java ignores the receiver, so passing the Class object is
            // harmless.
            return (T) m2.invoke(clazz);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return null;
    }

    public static <T> T invokeMethod(String method, Object obj) {
        try {
            Method m2 = obj.getClass().getMethod(method);
            return (T) m2.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return null;
    }

    public static <T> T invokeMethod(Class<?> clazz, Object val, String method, Class<?> objClass) {
        return invokeMethod(new Class<?>[]{clazz}, new Object[]{val}, method, objClass);
    }

    public static <T> T invokeMethod(Class<?> clazz, Object val, String method, Object obj) {
        return invokeMethod(new Class<?>[]{clazz}, new Object[]{val}, method, obj);
    }

    public static <T> T invokeMethod(Class<?>[] clazz, Object[] val, String method, Class<?> objClass) {

        Method m = null;
        try {
            try {
                // On failure this only logs, m stays null and the invoke below throws; the outer
                // catch then returns null.
                m = objClass.getMethod(method, clazz);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                printError(e);
            }
            Object result = m.invoke(objClass, val);
            return (T) result;
        } catch (IllegalAccessException e) {
            printError(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            printError(e);
        }
        return null;
    }

    public static <T> T invokeMethod(Class<?>[] clazz, Object[] val, String method, Object obj) {
        try {
            // Looks up on the runtime class of obj, so subclass methods are found; errors here are
            // printed but not passed to printError.
            Method m = obj.getClass().getMethod(method, clazz);
            return (T) m.invoke(obj, val);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void printError(Exception e) {
        String msg = e.getMessage();
        // Appending a space keeps the logged text non-null even when the exception has no message.
        Log.e(TAG + "  " + "getMessage", msg + " ");
        msg = e.getLocalizedMessage();
        Log.e(TAG + "   " + "getLocalizedMessage", msg + " ");
    }
}
