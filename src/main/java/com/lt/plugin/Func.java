package com.lt.plugin;

/**
 * Single-argument function interface that maps a value of A to B.
 */
public interface Func<A, B> {
    B call(A value);
}
