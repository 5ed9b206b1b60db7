/*
 * Resolves string resources by ID, either plain or filled in with format arguments.
 */
package com.zaldarex.dimmi.system;

public interface DimmiView {
    String getString(int resId);

    String getString(int resId, Object... formatArgs);
}
