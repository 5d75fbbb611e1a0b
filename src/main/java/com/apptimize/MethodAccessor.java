/*
 * An accessor is built by of, or by forGetter, which derives the setter name from the getter. On
 * every get or set the public method is looked up by name through reflection and invoked on the
 * target. A failed lookup or access becomes UnsupportedTypeException, and an exception thrown
 * inside the getter or setter is rethrown as StaleViewException carrying its cause.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads a property of a target class through its public getter and sets it through the setter
 * that takes the property's type.
 */
class MethodAccessor<T, V> implements PropertyAccessor<T, V> {
    private final Class<V> targetClass;
    private final Class<T> type;
    private final String getterName;
    private final String setterName;

    private MethodAccessor(Class<V> targetClass, Class<T> type, String getterName, String setterName) {
        this.targetClass = targetClass;
        this.type = type;
        this.getterName = getterName;
        this.setterName = setterName;
    }

    static <T, V> MethodAccessor<T, V> of(Class<V> targetClass, Class<T> type, String getterName, String setterName) {
        return new MethodAccessor<>(targetClass, type, getterName, setterName);
    }

    /** An accessor whose setter is named after the getter: getX or isX goes with setX. */
    static <T, V> MethodAccessor<T, V> forGetter(Class<V> targetClass, Class<T> type, String getterName) {
        // Example: "getText" gives "setText" and "isEnabled" gives "setEnabled"; a name with
        // neither prefix, such as "alpha", gives "setalpha".
        String property = getterName;
        if (getterName.startsWith("get")) {
            property = getterName.substring(3);
        } else if (getterName.startsWith("is")) {
            property = getterName.substring(2);
        }
        return of(targetClass, type, getterName, "set" + property);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        // Class.getMethod finds public methods only, inherited ones included, and the parameter
        // must match type exactly, so with Integer.class a setter taking a primitive int is not
        // found.
        return this.targetClass.getMethod(this.setterName, this.type);
    }

    @Override
    public Class<V> getTargetClass() {
        return this.targetClass;
    }

    @Override
    public void setValue(V target, T value) {
        try {
            getMethod().invoke(target, value);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new UnsupportedTypeException(e.toString());
        } catch (InvocationTargetException e) {
            throw new StaleViewException(e.getCause());
        }
    }

    /**
     * The cast is unchecked: a getter that returns some other type fails only where the caller
     * uses the result as T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getValue(V target) {
        try {
            return (T) this.targetClass.getMethod(this.getterName).invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new UnsupportedTypeException(e.toString());
        } catch (InvocationTargetException e) {
            throw new StaleViewException(e.getCause());
        }
    }
}
