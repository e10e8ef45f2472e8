package org.torrirex.failure;

/**
 * Failure types.
 *
 * @see FailureServiceImpl
 */
public enum FailureType
{
    /**
     * Defines a counter based failure where the counter is a random value between min and max.
     */
    RANDOM,
    /**
     * Defines a counter based failure (every X invocation).
     */
    COUNTER,
    /**
     * Defines a time interval based failure.
     */
    INTERVAL;
}
