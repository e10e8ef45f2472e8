package org.torrirex.plugin;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

/**
 * Abstract plug-in registry.
 */
public abstract class AbstractPluginRegistry
        implements PluginRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            AbstractPluginRegistry.class);
    /**
     * Both maps and the list hold the same descriptors, keyed by id and by plug-in class name. The
     * list keeps registration order.
     */
    private final Map<String, PluginDescriptor> pluginsMap;
    private final Map<String, PluginDescriptor> pluginsClassMap;
    private final List<PluginDescriptor> pluginsList;

    /**
     * Creates and initializes a new instance.
     */
    public AbstractPluginRegistry() {
        pluginsMap = CollectionUtilities.newConcurrentMap();
        pluginsClassMap = CollectionUtilities.newConcurrentMap();
        pluginsList = CollectionUtilities.newConcurrentList();
    }

    /**
     * Registers a plug-in descriptor.
     */
    protected void addPluginDescriptor(PluginDescriptor pluginDescriptor) {
        LOGGER.debug("Register plugin descriptor %s", pluginDescriptor);

        // Only the id is checked for duplicates, and nothing is stored when it fails. A second
        // descriptor with the same class name replaces the class-name entry.
        if (pluginsMap.containsKey(pluginDescriptor.getId())) {
            throw new PluginException("Plug-in '" + pluginDescriptor.getId() + "', "
                    + pluginDescriptor.getTitle() + " is already registered");
        }

        pluginsMap.put(pluginDescriptor.getId(), pluginDescriptor);
        pluginsClassMap.put(pluginDescriptor.getPluginClassName(), pluginDescriptor);
        pluginsList.add(pluginDescriptor);
    }

    /**
     * Returns list of all plug-in descriptors.
     *
     * @return list of all plug-in descriptors
     */
    @Override
    public Collection<PluginDescriptor> getPluginsDescriptors() {
        // Read-only view in registration order; it reflects descriptors registered later.
        return Collections.unmodifiableCollection(pluginsList);
    }

    /**
     * Returns the plug-in descriptor that corresponds to the
     * specified unique identifier.
     *
     * @param pluginId plug-in identifier
     * @return the plug-in descriptor
     * @throws PluginException If there is no plug-in descriptor with
     *                         the specified unique identifier.
     */
    @Override
    public PluginDescriptor getPluginDescriptor(String pluginId) {
        // An unknown id throws instead of returning null.
        if (!pluginsMap.containsKey(pluginId)) {
            throw new PluginException("There is no plugin with id=" + pluginId);
        }

        return pluginsMap.get(pluginId);
    }

    @Override
    public PluginDescriptor getPluginDescriptor(Class<? extends Plugin> pluginClass) {
        // A null class is rejected before any lookup is made.
        ArgumentUtilities.validateIfNotNull(pluginClass, "pluginClass");

        String pluginClassName = pluginClass.getName();

        if (!pluginsClassMap.containsKey(pluginClassName)) {
            throw new PluginException("There is plugin with class=" + pluginClass);
        }

        return pluginsClassMap.get(pluginClassName);
    }


}
