/*
 * Loads the application descriptor and its module descriptors from XML through digesters, lazily
 * and once each. The application descriptor comes first, from a configurable resource. Module
 * descriptors are then parsed from the module names that descriptor lists, and the default module
 * is picked along the way. Any parser error, warning or missing resource stops loading with an
 * exception.
 */
package org.torrirex.impl;

import java.io.IOException;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.torrirex.configuration.ConfigurationException;
import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterFactory;
import org.torrirex.exception.InitializationException;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceNotFoundException;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.xml.XMLUtilities;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ApplicationDescriptorsLoader
{
    private static Logger LOGGER = LoggerFactory.getLogger(ApplicationDescriptorsLoader.class);

    /**
     * Used when the configuration has no "aurora.application.descriptor" entry.
     */
    private static final String APPLICATION_DESCRIPTOR_FILE = "classloader://application.xml";

    private AbstractApplication application;
    private ApplicationDescriptor applicationDescriptor;

    private Collection<ApplicationModuleDescriptor> applicationModuleDescriptors;


    private ApplicationModuleDescriptor defaultApplicationModuleDescriptor;

    protected ApplicationDescriptorsLoader(AbstractApplication application)
    {
        this.applicationModuleDescriptors = CollectionUtilities.newList();
        this.application = application;
    }

    /**
     * The descriptor is parsed on the first call and cached; later calls return the same instance.
     */
    protected ApplicationDescriptor getApplicationDescriptor() throws IOException
    {
        if (applicationDescriptor == null)
            loadApplicationDescriptors();
        return applicationDescriptor;
    }

    /**
     * Loading is keyed on the default module being null. With zero modules nothing is cached, so
     * each call repeats the empty load and returns null here.
     */
    protected ApplicationModuleDescriptor getDefaultApplicationModuleDescriptors() throws IOException
    {
        if (defaultApplicationModuleDescriptor == null)
            loadApplicationModuleDescriptors();
        return defaultApplicationModuleDescriptor;
    }


    protected Collection<ApplicationModuleDescriptor> getApplicationModuleDescriptors() throws IOException
    {

        if (defaultApplicationModuleDescriptor == null)
            loadApplicationModuleDescriptors();
        return applicationModuleDescriptors;
    }

    private void loadApplicationDescriptors() throws IOException
    {
        Digester digester = DigesterFactory.newDigester();
        digester.setNamespaceAware(true);
        digester.setErrorHandler(new ErrorHandlerImpl());
        ApplicationRuleSet ruleSet = new ApplicationRuleSet(application);
        digester.addRuleSet(ruleSet);

        // The resource name comes from configuration, and the result is taken from the rule set
        // once parsing has finished.
        String applicationDescriptorResource = application.getConfiguration().getString("aurora.application.descriptor", APPLICATION_DESCRIPTOR_FILE);

        loadApplicationDescriptor(digester, applicationDescriptorResource, "application");
        applicationDescriptor = ruleSet.getApplicationDescriptor();
    }

    /**
     * Reads module names straight from application.applicationDescriptor, so that field must be
     * set before this runs. One digester and one rule set parse every module in list order, and
     * the rule set's current descriptor is collected after each parse.
     */
    private void loadApplicationModuleDescriptors() throws IOException {
        Digester digester = DigesterFactory.newDigester();
        digester.setNamespaceAware(true);
        digester.setErrorHandler(new ErrorHandlerImpl());
        ApplicationModuleRuleSet moduleRuleSet = new ApplicationModuleRuleSet(application);
        digester.addRuleSet(moduleRuleSet);

        Collection<String> modules = application.applicationDescriptor.getModules();

        for (String module: modules) {

            loadApplicationDescriptor(digester, module, "module");
            ApplicationModuleDescriptor applicationModuleDescriptor = moduleRuleSet.getApplicationModuleDescriptor();
            this.applicationModuleDescriptors.add(applicationModuleDescriptor);


            // The first module is the default unless a later one reports isDefault, and the last
            // such module wins. For modules A, B(default) and C(default), C becomes the default.
            if (defaultApplicationModuleDescriptor == null) {
                defaultApplicationModuleDescriptor = applicationModuleDescriptor;
            }

            if (applicationModuleDescriptor.isDefault()) {
                defaultApplicationModuleDescriptor = applicationModuleDescriptor;

            }

        }

    }

    /**
     * A missing resource throws ResourceNotFoundException before any parsing. SAX and parser-setup
     * failures are rethrown as ConfigurationException with the cause kept. The name argument only
     * feeds the log line.
     */
    private void loadApplicationDescriptor(Digester digester, String resourceName, String name) throws IOException
    {
        LOGGER.info("Loads %s descriptor '%s'", name, resourceName);
        Resource resource = application.getResourceService().resolve(resourceName);
        if (!resource.exists())
        {
            throw new ResourceNotFoundException("Descriptor not found : " + resourceName);
        }
        try
        {
            digester.parse(resource.getInputStream());
        }
        catch (SAXException e)
        {
            throw new ConfigurationException("Cannot load descriptor " + resourceName, e);
        }
        catch (ParserConfigurationException e)
        {
            throw new ConfigurationException("Invalid xml parser configuration", e);
        }
    }

    /**
     * Every callback, warnings included, throws InitializationException, so any parser diagnostic
     * aborts loading with a message built for the "Application Model" context.
     */
    class ErrorHandlerImpl implements ErrorHandler
    {
        private String getExceptionText(SAXParseException exception)
        {
            return XMLUtilities.getSAXExceptionMessage(exception, "Application Model");
        }

        public void error(SAXParseException exception) throws SAXException
        {
            throw new InitializationException(getExceptionText(exception), exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException
        {
            throw new InitializationException(getExceptionText(exception), exception);
        }

        public void warning(SAXParseException exception) throws SAXException
        {
            throw new InitializationException(getExceptionText(exception), exception);
        }
    }
}
