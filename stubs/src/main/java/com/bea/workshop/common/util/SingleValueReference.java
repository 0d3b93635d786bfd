/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util;

/**
 * A box for one value, so that inner classes and runnables can hand a result back.
 */
public class SingleValueReference<T> {

    private T _value;

    public SingleValueReference(T value) {
        _value = value;
    }

    public T get() {
        return _value;
    }

    public void set(T value) {
        _value = value;
    }
}
