/*
 * One callback for a server answer; its single method lets callers pass a lambda.
 */
package com.app.controller;

/**
 * Receives a server answer on the main thread: null when there was none.
 */
public interface ResponseListener<T> {

    void dataCallback(T obj);
}
