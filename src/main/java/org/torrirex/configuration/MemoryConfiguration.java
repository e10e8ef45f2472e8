/*
 * Builds a configuration seeded only with a newly created parameters object, plus the base class's
 * file, system and environment layers.
 */
package org.torrirex.configuration;

import org.torrirex.parameter.ParameterUtilities;

/**
 * Memory configuration.
 */
public class MemoryConfiguration extends AbstractConfiguration  {
    /**
     * Constructor.
     */
    public MemoryConfiguration() {
        super(ParameterUtilities.newParameters());
    }
}
