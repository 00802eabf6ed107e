/*
 * Declares inserting a non-null item at position i.
 */
package com.obnobex.notediaryapplication;

import android.support.annotation.NonNull;

public interface Insertable<T> {
    void add(int i, @NonNull T item);
}
