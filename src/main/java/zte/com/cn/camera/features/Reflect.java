/*
 * Wraps Java reflection lookups and calls so that failure shows up in the return value as false,
 * -1 or null, after the stack trace is printed, instead of as a checked exception. hasField and
 * hasMethod probe for members. getMethod and invoke work as a pair: the first resolves a Method on
 * an object's runtime class and the second calls it.
 */
package zte.com.cn.camera.features;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
    private static final String TAG = "Reflect";

    Field field;

    Method method;


    /**
     * Uses getDeclaredField, so only fields declared by clazz itself count, and inherited fields
     * report false.
     */
    public static boolean hasField(Class clazz, String field) {
        boolean flag = false;
        try {
            clazz.getDeclaredField(field);
            flag = true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public static int getInt(Class clazz, String field) {
        Field f;
        // -1 is returned whenever lookup or access fails, so a caller cannot tell failure apart
        // from a stored value of -1.
        int value = -1;
        try {
            f = clazz.getDeclaredField(field);
            int object = f.getInt(clazz);
            value = f.getInt(object);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean hasMethod(Class clazz, String method, Class[] args) {
        boolean flag = false;
        try {
            // getDeclaredMethod matches the name and exact parameter types among methods declared
            // on clazz at any access level, but not inherited ones.
            clazz.getDeclaredMethod(method, args);
            flag = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static Method getMethod(Object object, String cmd,
                                   Class[] parTypes) {
        Method optMethod = null;
        try {
            // Unlike hasMethod, this searches only public methods, including inherited ones, of
            // the object's runtime class.
            optMethod = object.getClass().getMethod(cmd, parTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
        }
        return optMethod;
    }

    public static Object invoke(Object object, Method method, Object[] args) {
        Object obj = null;
        try {
            obj = method.invoke(object, args);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
