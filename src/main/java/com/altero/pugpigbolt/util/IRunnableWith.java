/*
 * One-argument callback; consent requests answer through it with true or false.
 */
package com.altero.pugpigbolt.util;

public interface IRunnableWith<T> {
    void run(T value);
}
