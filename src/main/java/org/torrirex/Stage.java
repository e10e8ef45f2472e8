package org.torrirex;

/**
 * Represents a development stage.
 */
public enum Stage {
    /**
     * Development stage.
     */
    DEVELOPMENT,
    /**
     * Production stage.
     */
    PRODUCTION,
    /**
     * Deploy stage.
     */
    DEPLOY
}
