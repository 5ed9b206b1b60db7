/*
 * Holds one compile-time debug flag, fixed to false.
 */
package com.zaldarex.dimmi.utility;

public class DimmiInfo {
    public static final boolean DEBUG = false;
}
