/*
 * Declares two failure kinds: connectivity and timeout.
 */
package org.torrirex.exception;

/**
 * Failure types.
 */
public enum FailureType{
    CONNECTIVITY,
    TIMEOUT;
}
