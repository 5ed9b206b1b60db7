/*
 * Unchecked exception that AbstractEntity throws when an unassigned id is read.
 */
package com.zaldarex.dimmi.model;

public class InconsistentEntityException extends RuntimeException {
    public InconsistentEntityException(String s) {
        super(s);
    }
}
