/*
 * Loads dependency descriptor XML resources into the dependency manager by running each one
 * through a single shared digester that holds both the plugin and the dependency rule sets. The
 * two bundled descriptors are parsed first, unless the configuration turns them off. The caller's
 * resource URIs follow, in the collection's iteration order. Each resource is resolved through the
 * application's resource service, and every parse problem, including a SAX warning, stops loading
 * with a ConfigurationException.
 */
package org.torrirex.dependency.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.torrirex.configuration.ConfigurationException;
import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterFactory;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.plugin.PluginRuleSet;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceNotFoundException;
import org.torrirex.utilities.xml.XMLUtilities;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DependencyDescriptorsLoader {
    private static Logger LOGGER = LoggerFactory.getLogger(DependencyDescriptorsLoader.class);

    /**
     * Classpath descriptors for the common and core plugins; both are loaded before any
     * caller-supplied descriptor.
     */
    private static final String APPLICATION_PLUGINS_COMMON_FILE = "classloader://aurora-commons.xml";
    private static final String APPLICATION_PLUGINS_CORE_FILE = "classloader://aurora-plugins.xml";

    private AbstractDependencyManager dependencyManager;
    /**
     * The initial empty list is replaced by whatever collection the constructor receives.
     */
    private Collection<String> dependencyDescriptorResourceURIs = new ArrayList<String>();

    public DependencyDescriptorsLoader(AbstractDependencyManager dependencyManager, Collection<String> dependencyDescriptorResourceURIs) {
        this.dependencyManager = dependencyManager;
        this.dependencyDescriptorResourceURIs = dependencyDescriptorResourceURIs;
    }

    /**
     * The same digester instance parses every descriptor in turn, so rule state kept on its stacks
     * carries over from one file to the next.
     */
    public void loadDescriptors() throws IOException {
        Digester digester = DigesterFactory.newDigester();
        digester.setNamespaceAware(true);
        digester.setErrorHandler(new ErrorHandlerImpl());
        digester.addRuleSet(new PluginRuleSet(dependencyManager));
        digester.addRuleSet(new DependencyRuleSet(dependencyManager));
        // A missing "aurora.plugin.load.defaults" key counts as true, so the bundled descriptors
        // load unless the key is explicitly false.
        if (dependencyManager.getApplication().getConfiguration().getBoolean("aurora.plugin.load.defaults", true)) {
            loadDependencyDescriptor(digester, APPLICATION_PLUGINS_COMMON_FILE);
            loadDependencyDescriptor(digester, APPLICATION_PLUGINS_CORE_FILE);
        }
        for (String descriptorResourceURI : dependencyDescriptorResourceURIs) {
            loadDependencyDescriptor(digester, descriptorResourceURI);
        }
    }

    /**
     * A resource that does not exist raises ResourceNotFoundException before any parsing.
     * SAXException is wrapped with the resource name in the message, and a parser setup failure
     * becomes a generic ConfigurationException.
     */
    private void loadDependencyDescriptor(Digester digester, String resourceName) throws IOException {
        LOGGER.info("Loads dependency descriptor '%s'", resourceName);
        Resource resource = dependencyManager.getApplication().getResourceService().resolve(resourceName);
        if (!resource.exists()) {
            throw new ResourceNotFoundException("Application resource not found : " + resourceName);
        }
        InputStream inputStream = resource.getInputStream();
        try {
            digester.parse(inputStream);
        } catch (SAXException e) {
            throw new ConfigurationException("Cannot load descriptor " + resourceName + ", reason " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new ConfigurationException("Invalid xml parser configuration", e);
        } finally {
            // Runs on success and on every failure path, so the stream is closed even when parsing
            // throws.
            inputStream.close();
        }
    }

    /**
     * error, fatalError and warning all throw the same ConfigurationException, so even a SAX
     * warning aborts loading of the current descriptor.
     */
    class ErrorHandlerImpl implements ErrorHandler {

        private String getExceptionText(SAXParseException exception) {
            return XMLUtilities.getSAXExceptionMessage(exception, "Plugin Model");
        }

        public void error(SAXParseException exception) throws SAXException {
            throw new ConfigurationException(getExceptionText(exception), exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            throw new ConfigurationException(getExceptionText(exception), exception);
        }

        public void warning(SAXParseException exception) throws SAXException {
            throw new ConfigurationException(getExceptionText(exception), exception);
        }
    }
}
