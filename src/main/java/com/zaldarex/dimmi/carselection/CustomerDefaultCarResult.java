package com.zaldarex.dimmi.carselection;

/**
 * Content of the reply to setting the default car; nothing in it is read.
 */
public class CustomerDefaultCarResult {
}
