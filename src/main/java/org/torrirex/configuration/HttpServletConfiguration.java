package org.torrirex.configuration;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.ServletConfig;

import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;

/**
 * HTTP servlet configuration.
 */
public class HttpServletConfiguration extends AbstractConfiguration {
    /**
     * Servlet home path.
     */
    private File servletHome;

    /**
     * Servlet configuration.
     */
    private ServletConfig servletConfig;

    /**
     * Constructor.
     *
     * @param parameters    parameters
     * @param servletConfig servlet configuration
     */
    private HttpServletConfiguration(Parameters parameters, ServletConfig servletConfig) {
        super(parameters);
        this.servletConfig = servletConfig;
        // getRealPath returns null when the container gives no file-system path for the web
        // application; the servlet home is then null.
        String realPath = servletConfig.getServletContext().getRealPath("");
        this.servletHome = realPath == null ? null : new File(realPath);
    }

    /**
     * Returns the servlet home path.
     *
     * @return the servlet home path, or null when the container gives no file-system path
     */
    public File getServletHome() {
        return servletHome;
    }

    /**
     * Returns servlet configuration.
     *
     * @return the servlet configuration
     */
    public ServletConfig getServletConfig() {
        return servletConfig;
    }

    /**
     * Creates a new web application configuration.
     *
     * @param servletConfig servlet configuration
     * @return new web application configuration
     */
    public static Configuration newHttpServletConfiguration(ServletConfig servletConfig) {
        // Servlet init parameters become the constructor layer, placed below system properties and
        // environment variables.
        Parameters parameters = ParameterUtilities.newParameters();
        Enumeration initParameterNames = servletConfig.getInitParameterNames();
        while (initParameterNames.hasMoreElements()) {
            String name = (String)initParameterNames.nextElement();
            String value = servletConfig.getInitParameter(name);
            // setString replaces any earlier value, so each init parameter holds exactly one
            // string.
            parameters.setString(name, value);
        }
        return new HttpServletConfiguration(parameters, servletConfig);
    }
}
