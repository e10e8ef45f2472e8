package org.torrirex.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.utilities.reflect.UninstantiableClassException;

/**
 * Service support for identify and load services.
 * <p>
 * Services may be defined using the following alternatives (by precedence order):
 * <ol>
 * <li>Using {@link #registerService(String, String)}.
 * <li>Defining system property for linking services implementations.
 * <li>Defining in META-INF/services/serviceClassName a list of classes, which are checked and the first implementation
 * found will be used as service implementation.
 * <li>If no service implementation is found on other means, a fallback default implementation is used.
 * </ol>
 */
public final class ServiceLocator {

    /**
     * Logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ServiceLocator.class);

    /**
     * Holds the services implementations.
     */
    private static Map<String, String> services = new ConcurrentHashMap<String, String>();

    /**
     * Singleton instance of the service locator.
     */
    private static ServiceLocator instance = new ServiceLocator();

    /**
     * Returns an instance for this service locator.
     * 
     * @return The service locator instance.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Private constructor.
     */
    private ServiceLocator() {
    }

    /**
     * Register a service implementation for the given service class.
     * 
     * @param serviceClass
     *                 the service class
     * @param serviceImpl
     *                 the service implementaton
     */
    public void registerService(Class<?> serviceClass, String serviceImpl) {
        ArgumentUtilities.validateIfNotNull(serviceClass, "serviceClass"); //$NON-NLS-1$
        registerService(serviceClass.getName(), serviceImpl);
    }

    /**
     * Register a service implementation for the given service class name.
     * 
     * @param serviceClassName
     *                 the service class name
     * @param serviceImpl
     *                 the service implementaton
     */
    public void registerService(String serviceClassName, String serviceImpl) {

        // Replaces any earlier registration for the same name. ConcurrentHashMap rejects a null
        // name or implementation with NullPointerException.
        services.put(serviceClassName, serviceImpl);
    }

    /**
     * Remove service implementation for the given service class name.
     * 
     * @param serviceClassName
     *                 the service class name
     */
    public String unRegisterService(String serviceClassName) {

        // Returns the implementation that was registered, or null if there was none.
        return services.remove(serviceClassName);
    }

    /**
     * Find the implemetation for the given service. The service implementation will be a new instance.
     * 
     * @param serviceClass
     *                 the service class
     * @param fallbackClassName
     *                 a fallback implementation class name, that is used when no implementation is found
     * @return a new instance for the given service.
     * @throws IllegalStateException
     *                 if no implementation is defined and no fallback class is passed.
     */
    public Object find(Class<?> serviceClass, String fallbackClassName) {
        ArgumentUtilities.validateIfNotNull(serviceClass, "serviceClass"); //$NON-NLS-1$
        return find(serviceClass.getName(), fallbackClassName);
    }

    /**
     * Find the implemetation for the given service. The service implementation will be a new instance.
     * 
     * @param serviceClassName
     *                 the service class name.
     * @param fallbackClassName
     *                 a fallback implementation class name, that is used when no implementation is found
     * @return a new instance for the given service.
     * @throws IllegalStateException
     *                 if no implementation is defined and no fallback class is passed.
     */
    public Object find(String serviceClassName, String fallbackClassName) {

        // Every step below creates a new instance. Nothing found here is cached, so each call
        // repeats the lookup.
        ClassLoader classLoader = ClassUtilities.getClassLoader();

        // Check for a service
        String serviceImpl = services.get(serviceClassName);
        // An explicit registration wins over system properties and provider files.
        if (serviceImpl != null) {
            return newService(serviceImpl, classLoader);
        }

        // Check for a system property
        try {
            // The property key is the service class name itself, and its value is the
            // implementation class name.
            String systemProp = System.getProperty(serviceClassName);
            if (systemProp != null) {
                return newService(systemProp, classLoader);
            }
        } catch (SecurityException se) {
            // Ignore and continue looking for default providers
        }

        // Iterate over META-INF/services/<serviceClassName> and return the first implementation
        // that can be loaded.
        String providerResource = "META-INF/services/" + serviceClassName; //$NON-NLS-1$
        try {
            Object provider = loadProvider(providerResource, classLoader);
            if (provider != null) {
                return provider;
            }
            // The fallback is used only after the provider files yield no loadable class.
            if (fallbackClassName == null) {
                throw new IllegalStateException("Service implementation for " + serviceClassName //$NON-NLS-1$ 
                        + " cannot be found"); //$NON-NLS-1$
            }
            return newService(fallbackClassName, classLoader);
        } catch (IOException e) {
            // The IOException is not attached as the cause.
            throw new IllegalStateException("Cannot locate service '" + serviceClassName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Create a new service instance.
     * 
     * @param serviceClassName
     *                 the service implementation class name
     * @param classLoader
     *                 the classloader for loading the class
     * @return the new service instance.
     */
    private Object newService(String serviceClassName, ClassLoader classLoader) {
        // Both failures become IllegalStateException, so callers see one exception type.
        try {
            Class<?> aClass = ClassUtilities.findClass(serviceClassName, classLoader);
            return ClassUtilities.newInstance(aClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Service class '" + serviceClassName //$NON-NLS-1$
                    + "' cannot be founded"); //$NON-NLS-1$
        } catch (UninstantiableClassException e) {
            throw new IllegalStateException("Cannot instantiate service class '" + //$NON-NLS-1$ 
                    serviceClassName + "'", e); //$NON-NLS-1$
        }
    }

    /**
     * Read the service providers (services list) from input stream. Empty lines and comments using character '#' are
     * ignored.
     * 
     * @param is
     *                 the input stream.
     * @param location
     *                 the location (url) for debugging purposes.
     * @return the list of service implementation class names.
     * @throws IOException
     *                 if there is a problem loading the providers
     */
    public Collection<String> getProvidersList(InputStream is, String location) throws IOException {
        List<String> providers = CollectionUtilities.newList();
        // Provider files are read as UTF-8 regardless of the platform charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // A '#' anywhere starts a comment to the end of the line, so "a.B # note" yields
                // "a.B".
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Found service provider '" + line + "' in " + location);
                }
                providers.add(line);
            }
        } finally {
            // The reader, and with it the given stream, is closed even when reading fails.
            IOUtilities.closeQuietly(reader);
        }
        // Names keep file order, and duplicates are kept.
        return providers;
    }

    public Collection<String> getProvidersList(String providerResource) throws IOException {
        URL providerURL = ClassUtilities.getResource(providerResource);
        if (providerURL == null) {
            return CollectionUtilities.newList();
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Reading provider from " + providerURL); //$NON-NLS-1$
        }
        // The opened stream is closed by the overload above.
        return getProvidersList(providerURL.openStream(), providerURL.toExternalForm());
    }

    /**
     * Load the provider class.
     * 
     * @param providerResource
     *                 the provider resource (META-INF/services/...)
     * @param classLoader
     *                 the classloader to load the classes.
     * @return the provider.
     * @throws IOException
     *                 if there is a problem loading the provider resources (META-INF/services/...).
     */
    private Object loadProvider(String providerResource, ClassLoader classLoader) throws IOException {
        // The first class that can be found wins. Classes missing from the class loader are
        // skipped.
        Collection<String> providers = getProvidersList(providerResource);
        // Iterate over the possible providers and return the first class found
        for (String provider : providers) {
            // Check if we can load the class
            try {
                ClassUtilities.findClass(provider, classLoader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            // Instantiate the class
            return newService(provider, classLoader);
        }
        return null;
    }
}
