/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.util;

/**
 * Two values held together; both can be changed.
 */
public class Pair<A, B> {

    private A _first;
    private B _second;

    public Pair(A first, B second) {
        _first = first;
        _second = second;
    }

    public A getFirst() {
        return _first;
    }

    public void setFirst(A first) {
        _first = first;
    }

    public B getSecond() {
        return _second;
    }

    public void setSecond(B second) {
        _second = second;
    }
}
