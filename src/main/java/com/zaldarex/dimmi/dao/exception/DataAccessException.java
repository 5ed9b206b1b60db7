/*
 * An empty class declaration with no fields, constructors or methods.
 */
package com.zaldarex.dimmi.dao.exception;

public class DataAccessException {
}
