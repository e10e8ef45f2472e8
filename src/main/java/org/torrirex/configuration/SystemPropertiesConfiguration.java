package org.torrirex.configuration;

/**
 * System properties configuration.
 */
public class SystemPropertiesConfiguration {
}
