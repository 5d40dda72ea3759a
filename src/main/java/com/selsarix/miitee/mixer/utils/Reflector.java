/*
 * Wraps one class and remembers the constructor, method and field last looked up, each made
 * accessible when found, plus an optional target object. A lookup must come before its use:
 * newInstance, call and get throw if their member was not chosen first. Every failure in lookup,
 * access or invocation comes back as a ReflectedException carrying the cause. A wrong result type
 * is the exception: the unchecked cast lets it through, and the caller's assignment then throws
 * ClassCastException.
 */
package com.selsarix.miitee.mixer.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches constructors, methods and fields that a library keeps hidden: on(type) or onName(class
 * name), then constructor(...).newInstance(...), method(...).call(...) or field(...).get(), on a
 * static member or on the object given to bind.
 */
public class Reflector {
    /** Any failure to find or use a member. */
    public static class ReflectedException extends Exception {
        public ReflectedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Class<?> type;
    /**
     * Null until bind, which suits static members; an instance member called or read with no
     * target fails inside the try and is wrapped.
     */
    private Object caller;
    private Constructor<?> constructor;
    private Method method;
    private Field field;

    private Reflector(Class<?> type) {
        this.type = type;
    }

    public static Reflector on(Class<?> type) {
        return new Reflector(type);
    }

    public static Reflector onName(String name) throws ReflectedException {
        try {
            return new Reflector(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new ReflectedException("no class " + name, e);
        }
    }

    public Reflector bind(Object caller) {
        this.caller = caller;
        return this;
    }

    public Reflector constructor(Class<?>... parameterTypes) throws ReflectedException {
        try {
            // getDeclaredConstructor, getDeclaredMethod and getDeclaredField find only members
            // declared on this very type, not inherited ones.
            constructor = type.getDeclaredConstructor(parameterTypes);
            // A failure of setAccessible is caught by the same handler, so it is reported as no
            // constructor even though one was found.
            constructor.setAccessible(true);
            return this;
        } catch (Exception e) {
            throw new ReflectedException("no constructor of " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <R> R newInstance(Object... args) throws ReflectedException {
        if (constructor == null) {
            throw new ReflectedException("constructor() first", null);
        }
        try {
            // A constructor that throws arrives as an InvocationTargetException and is wrapped
            // again here; the real error is its cause.
            return (R) constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectedException("cannot make " + type.getName(), e);
        }
    }

    public Reflector method(String name, Class<?>... parameterTypes) throws ReflectedException {
        try {
            // Each lookup replaces the previous one of its kind, so method(a) then method(b)
            // leaves only b to call.
            method = type.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return this;
        } catch (Exception e) {
            throw new ReflectedException("no method " + name + " of " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <R> R call(Object... args) throws ReflectedException {
        if (method == null) {
            throw new ReflectedException("method() first", null);
        }
        try {
            return (R) method.invoke(caller, args);
        } catch (Exception e) {
            throw new ReflectedException("cannot call " + method.getName(), e);
        }
    }

    public Reflector field(String name) throws ReflectedException {
        try {
            field = type.getDeclaredField(name);
            field.setAccessible(true);
            return this;
        } catch (Exception e) {
            throw new ReflectedException("no field " + name + " of " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public <R> R get() throws ReflectedException {
        if (field == null) {
            throw new ReflectedException("field() first", null);
        }
        try {
            return (R) field.get(caller);
        } catch (Exception e) {
            throw new ReflectedException("cannot read " + field.getName(), e);
        }
    }
}
