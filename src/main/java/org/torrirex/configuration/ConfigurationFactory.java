package org.torrirex.configuration;

import javax.servlet.ServletConfig;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Configuration factory.
 */
public final class ConfigurationFactory {
    private static Logger LOGGER = LoggerFactory.getLogger(ConfigurationFactory.class);

    /**
     * Creates a command line configuration.
     *
     * @param args command line arguments
     * @return the configuration
     */
    public static Configuration newCommandLineConfiguration(String[] args) {
        // Delegates only, so both entry points build identical configurations.
        return CommandLineConfiguration.newCommandLineConfiguration(args);
    }

    /**
     * Creates a web application configuration.
     *
     * @param servletConfig servlet configuration
     * @return the configuration
     */
    public static Configuration newHttpServletConfiguration(ServletConfig servletConfig) {
        // Delegates only; see HttpServletConfiguration for the layer built from init parameters.
        return HttpServletConfiguration.newHttpServletConfiguration(servletConfig);
    }

}
