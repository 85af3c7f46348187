package com.lt.plugin;

/**
 * Single-method callback that receives one asynchronous result value.
 */
public interface Callback<T> {
    void onResult(T result);
}
