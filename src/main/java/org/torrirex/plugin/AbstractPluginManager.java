/*
 * Selects, loads and activates plug-ins for an application, taking descriptors from a plug-in
 * registry and code from the application's dependency manager. startup builds a startup list from
 * the registry: required plug-ins and the configured debug plug-in, each placed after its
 * prerequisites. For each plug-in on that list it loads the non-lazy, environment-compatible
 * dependencies, fires progress events and registers a PluginClassLoaderImpl under the plug-in id.
 * Plug-in objects are created later, on demand: a class loader's getPlugin calls activatePlugin,
 * which instantiates the plug-in through PluginUtilities and records it. Activation needs the
 * class loader to be registered first, because loadPluginInstance fetches it with
 * getPluginClassLoader, which throws otherwise; ids of failed plug-ins go to badPlugins and are
 * refused until shutdown clears them.
 */
package org.torrirex.plugin;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.torrirex.Application;
import org.torrirex.ApplicationEvent;
import org.torrirex.annotation.AnnotationEventListener;
import org.torrirex.annotation.AnnotationService;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyClassLoader;
import org.torrirex.dependency.DependencyManager;
import org.torrirex.exception.ApplicationInternalError;
import org.torrirex.exception.ClassLoaderNotFoundException;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.impl.ApplicationImpl;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * The default plug-in manager implementation.
 */
public abstract class AbstractPluginManager implements PluginManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            AbstractPluginManager.class);

    private AbstractApplication application;
    private AbstractPluginRegistry pluginRegistry;
    private DependencyManager dependencyManager;

    /**
     * Class loaders by plug-in id, written only in loadPluginDependency after every dependency of
     * the plug-in has loaded; classLoadersList holds the same loaders in registration order, and
     * shutdown clears both together.
     */
    private Map<String, PluginClassLoader> classLoaders;
    private List<PluginClassLoader> classLoadersList;
    /**
     * Activated plug-in instances by descriptor id, written only in loadPluginInstance together
     * with pluginsList, which keeps activation order for getPlugins.
     */
    private Map<String, Plugin> plugins;
    private List<Plugin> pluginsList;

    /**
     * Keeps track of activating plugins. This is used to detect the
     * circular plugin dependencies.
     */
    private Set<String> activatingPlugins;

    /**
     * Keeps track of bad plugins.
     */
    private Set<String> badPlugins;

    /**
     * Creates and initializes a new instance.
     *
     * @param application    application to which this plug-in manager belongs to.
     * @param pluginRegistry plug-in registry to which this plug-in manager
     *                       belongs to
     */
    public AbstractPluginManager(
            AbstractApplication application,
            AbstractPluginRegistry pluginRegistry) {

        // These collections come from the concurrent factory methods because some readers, such as
        // getPlugins, getPluginClassLoader and isPluginLoaded, take no lock while the synchronized
        // load and activation methods write to them.
        classLoaders = CollectionUtilities.newConcurrentMap();
        classLoadersList = CollectionUtilities.newConcurrentList();
        plugins = CollectionUtilities.newConcurrentMap();
        pluginsList = CollectionUtilities.newConcurrentList();

        activatingPlugins = CollectionUtilities.newConcurrentSet();
        badPlugins = CollectionUtilities.newConcurrentSet();

        this.application = application;
        // The dependency manager is read only once here, so the application must already provide
        // it when this manager is constructed.
        dependencyManager = application.getDependencyManager();
        this.pluginRegistry = pluginRegistry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Application getApplication() {
        return application;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    /**
     * Returns list of all loaded plug-ins.
     *
     * @return list of all loaded plug-ins
     * @see #loadPlugin(String)
     */
    @Override
    public Collection<Plugin> getPlugins() {
        // The unmodifiable view reflects plug-ins activated later but rejects changes by callers.
        return Collections.unmodifiableCollection(pluginsList);
    }

    @Override
    public Collection<PluginClassLoader> getPluginClassLoaders() {
        return Collections.unmodifiableCollection(classLoadersList);
    }

    protected void addPluginDescriptor(AbstractPluginDescriptor pluginDescriptor) {
        pluginRegistry.addPluginDescriptor(pluginDescriptor);
    }

    /**
     * A new PluginUtilities bound to this manager is built per call; this class keeps none between
     * calls.
     */
    protected void loadPlugins() {
        PluginUtilities pluginUtilities = new PluginUtilities(application, this);
        pluginUtilities.loadPlugins();
    }

    protected void loadPlugins(Collection<AbstractPluginDescriptor> pluginDescriptors) {
        PluginUtilities pluginUtilities = new PluginUtilities(application, this);
        pluginUtilities.loadPlugins(pluginDescriptors);
    }

    protected void stopPlugins() {
        PluginUtilities pluginUtilities = new PluginUtilities(application, this);
        pluginUtilities.stopPlugins();
    }

    /**
     * Start all plug-ins that are registered for auto load
     */
    protected final Collection<AbstractPluginDescriptor> startup() {
        // The whole startup list is computed before any loading so that the progress step can be
        // sized from its total count.
        Collection<AbstractPluginDescriptor> pluginDescriptors = getStartupPlugins();

        return startup(pluginDescriptors);
    }

    /**
     * Start a list of plug-in registered for auto load
     */
    protected final synchronized Collection<AbstractPluginDescriptor> startup(Collection<AbstractPluginDescriptor> pluginDescriptors) {
        // Progress spans 65 units above PROGRESS_LOAD_PLUGINS_MIN, split evenly over the plug-ins
        // and their counted dependencies; for two plug-ins, one of them with three non-lazy
        // compatible dependencies, count is 5 and each step is 13, so the position ends 65 above
        // the start.
        double count = getStartupDependencyCount(pluginDescriptors);
        double step = 65.0D / count;
        double position = ApplicationImpl.PROGRESS_LOAD_PLUGINS_MIN;
        Collection<AbstractPluginDescriptor> loadedPlugins = CollectionUtilities.newList();

        // A plug-in whose loading throws is reported to the exception service and skipped;
        // position keeps its value from before that plug-in, so later plug-ins report progress
        // from there.
        for (AbstractPluginDescriptor pluginDescriptor : pluginDescriptors) {
            try {
                position = loadPluginDependency(pluginDescriptor, position, step);
                loadedPlugins.add(pluginDescriptor);
            } catch (Throwable t) {
                application.getExceptionService().handleException("Cannot load plugin id=" + pluginDescriptor.getTitle(),
                        t);
            }
        }

        // Only the plug-ins whose dependencies loaded are returned; the others have no class loader.
        return loadedPlugins;
    }

    /**
     * The cast truncates, so a position of 37.9 is reported as 37.
     */
    private void sendProgress(double progress) {
        application.fireEvent(new ApplicationEvent(application,
                ApplicationEvent.Type.PROGRESS, new ApplicationEvent.ProgressInfo((int) progress)));
    }

    /**
     * Returns the number of startup steps: each plugin plus its non-lazy,
     * environment compatible dependencies
     *
     * @param pluginDescriptors the list of plugins
     * @return number of startup steps
     */
    private int getStartupDependencyCount(Collection<? extends PluginDescriptor> pluginDescriptors) {
        // Uses the same lazy and compatibility filter as loadPluginDependency and the startup log,
        // so the count matches the progress steps taken when every load succeeds.
        int count = 0;
        for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
            count++; // count plugin
            for (Dependency dependency : pluginDescriptor.getDependencies()) {
                if (!dependency.isLazy() && dependency.isCompatibleWith(application.getEnvironment())) {
                    count++;
                }
            }
        }

        return count;
    }

    private Collection<AbstractPluginDescriptor> getStartupPlugins() {
        Collection<AbstractPluginDescriptor> startupPlugins = CollectionUtilities.newList();
        // aurora.plugin.debug names a plug-in class to load even when it is not required, and the
        // startup list ends there; aurora.plugin.debug.included, true by default, decides whether
        // that plug-in itself is kept or the list stops just before it.
        String debugPluginClass = application.getConfiguration().getString("aurora.plugin.debug");
        boolean isPluginIncluded = application.getConfiguration()
                .getBoolean("aurora.plugin.debug.included", true);

        // Descriptors are visited in the registry's registration order, so the debug cut-off keeps
        // only plug-ins registered before the debug one, plus the prerequisites they pull in.
        for (PluginDescriptor descriptor : pluginRegistry.getPluginsDescriptors()) {
            boolean isDebugPlugin = StringUtilities.isNotEmpty(debugPluginClass) &&
                    debugPluginClass.equals(descriptor.getPluginClassName());

            if (isDebugPlugin && !isPluginIncluded) {
                LOGGER.debug("Stop loading plugins before class '%s'", debugPluginClass);
                break;
            }

            // load always only required plug-ins
            if (!descriptor.isRequired() && !isDebugPlugin) {
                LOGGER.debug("Plugin '%s' is not required by default",
                        descriptor.getTitle());
                continue;
            }

            // check compatibility
            if (!descriptor.getPluginDependency().isCompatibleWith(application.getEnvironment())) {
                LOGGER.debug("Plugin '%s' is not compatible with current environment",
                        descriptor.getTitle());
                continue; // return if plug-in isn't compatible with current environment
            }

            try {
                // checkPrerequisites recursively appends the prerequisites to startupPlugins ahead
                // of this descriptor, so each plug-in follows the ones it requires; if it throws,
                // the prerequisites it already appended stay in the list while this plug-in is
                // left out and marked bad.
                checkPrerequisites(descriptor, startupPlugins);

                // The descriptor may already be present because an earlier plug-in listed it as a
                // prerequisite.
                if (!startupPlugins.contains(descriptor)) {
                    LOGGER.debug("Add plugin '" + descriptor.getTitle() + "' in startup list");
                    startupPlugins.add((AbstractPluginDescriptor) descriptor);
                } else {
                    LOGGER.debug("Plugin '" + descriptor.getTitle() + "' in already in the startup list");
                }

            } catch (Throwable t) {
                // keep record of this bad plugin so we don't try again to activate it
                badPlugins.add(descriptor.getId());

                // A bad plug-in is left out of the startup list, and its id later makes
                // activatePlugin fail.
                application.getExceptionService().handleException("Cannot load plugin " +
                        descriptor.getTitle(), t);
            }

            // Reached only when the debug plug-in is included, so it becomes the last entry
            // considered.
            if (isDebugPlugin) {
                LOGGER.debug("Stop loading plugins at class '%s'", debugPluginClass);
                break;
            }
        }

        // log startup plugins
        LOGGER.info("Starting plugins : ");
        // Logs the list as a tree, each plug-in followed by the dependencies that will load, with
        // getSeparator marking the last entry at each level with a different branch.
        for (Iterator<AbstractPluginDescriptor> pluginDescriptorIterator = startupPlugins.iterator(); pluginDescriptorIterator.hasNext(); ) {
            AbstractPluginDescriptor pluginDescriptor = pluginDescriptorIterator.next();
            LOGGER.info("  %s %s", getSeparator(pluginDescriptorIterator), pluginDescriptor.getTitle());

            for (Iterator<Dependency> dependencyIterator = pluginDescriptor.getDependencies().iterator(); dependencyIterator.hasNext(); ) {
                Dependency dependency = dependencyIterator.next();

                if (!dependency.isLazy() && dependency.isCompatibleWith(application.getEnvironment())) {
                    LOGGER.info("  |  %s %s", getSeparator(dependencyIterator), dependency.getTitle());
                }
            }
        }

        return startupPlugins;
    }


    /**
     * Creates the plug-in's class loader, loads its non-lazy, environment-compatible
     * dependencies, then registers the class loader. The plug-in and each loaded dependency advance the
     * position by one step, and the advanced position is returned. A step of -1, as passed by
     * loadPlugin, suppresses the per-dependency progress events.
     */
    private double loadPluginDependency(PluginDescriptor pluginDescriptor,
                                        double progressPosition, double step) {
        // update progress
        sendProgress(progressPosition);

        // log notification about loading a new plugin
        LOGGER.info("Load plugin '%s' ", pluginDescriptor.getTitle());

        // load dependencies
        final DependencyClassLoader dependencyClassLoader = dependencyManager
                .getClassLoader(pluginDescriptor.getPluginDependency());
        // The class loader is registered only after all dependencies load, so a failed
        // dependency leaves it unregistered.
        final PluginClassLoader pluginClassLoader =
                new PluginClassLoaderImpl(this, pluginDescriptor, dependencyClassLoader);
        progressPosition += step;

        // process all dependencies of the plug-in
        Collection<Dependency> dependencies = pluginDescriptor.getDependencies();
        // Lazy and incompatible dependencies are skipped without a progress step, which matches
        // getStartupDependencyCount.
        for (Dependency dependency : dependencies) {
            // load only not lazy dependency
            if (dependency.isLazy()) {
                LOGGER.info("Dependency '%s' is lazy", dependency.getTitle());
                continue;
            }

            if (!dependency.isCompatibleWith(application.getEnvironment())) {
                LOGGER.info("Dependency '%s' is not compatible with current environment", dependency.getTitle());
                continue;
            }

            // update progress
            if (step != -1) {
                sendProgress(progressPosition);
            }

            // An IOException is wrapped in PluginException; any exception ends the loop, so later
            // dependencies are not loaded, and the method exits before its return, leaving the
            // caller's position unchanged.
            try {

                try {
                    dependencyManager.loadDependency(dependency);
                } catch (IOException e) {
                    throw new PluginException(
                            String.format("Cannot loade plugin '%s' dependency", pluginDescriptor.getTitle()), e);
                }

            } finally {
                progressPosition += step; // move progress bar
            }
        }

        // register plug-in dependency
        classLoaders.put(pluginDescriptor.getId(), pluginClassLoader);
        // From here on, loadPlugin's classLoaders check and getPluginClassLoader find the plug-in,
        // so it can be activated.
        classLoadersList.add(pluginClassLoader);

        return progressPosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Plugin loadPlugin(String pluginId) {
        // The registry throws PluginException for an unknown id before any state changes.
        AbstractPluginDescriptor pluginDescriptor = (AbstractPluginDescriptor)
                pluginRegistry.getPluginDescriptor(pluginId);

        // check if the plug-in was previously loaded
        PluginClassLoader pluginClassLoader = classLoaders.get(pluginId);

        // A registered class loader means the dependencies already loaded; its getPlugin activates
        // the plug-in on the first call.
        if (pluginClassLoader != null) {
            return pluginClassLoader.getPlugin();
        }

        // plugin is not currently loaded
        loadPluginDependency(pluginDescriptor, -1, -1);

        // getPlugin then returns only if the plug-in instance has been recorded in plugins by this
        // point, and otherwise throws UnknowPluginException.
        new PluginUtilities(application, this).loadPlugin(pluginId);
        return getPlugin(pluginId);
    }


    /**
     * De-initializes this instance.
     */
    public void shutdown() {
        // Only the manager's own collections are cleared and no plug-in's stop method is called
        // here; clearing badPlugins lets plug-ins that failed be tried again.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Plugin manager shutting down...");
        }

        badPlugins.clear();
        activatingPlugins.clear();
        plugins.clear();
        pluginsList.clear();
        classLoaders.clear();
        classLoadersList.clear();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Plugin manager shutdown done");
        }
    }

    /**
     * Returns a plug-in instance.
     *
     * @param id unique identifier of the plug-in
     * @return the plug-in instance
     * @throws PluginException If the plug-in is not started or there is
     *                         no plug-in with the specified id.
     * @see Plugin
     */
    @Override
    public Plugin getPlugin(String id) {
        // An unknown id fails in the registry with PluginException, while a known but not yet
        // activated plug-in gives UnknowPluginException.
        PluginDescriptor pluginDescriptor = getPluginRegistry().getPluginDescriptor(id);
        Plugin plugin = plugins.get(pluginDescriptor.getId());

        if (plugin == null) {
            throw new UnknowPluginException("Unknow plugin with id=" + id);
        }

        return plugin;
    }


    /**
     * Returns a plug-in instance.
     *
     * @param pluginDescriptor plug-in descriptor
     * @return the plug-in instance
     * @throws PluginException If the plug-in is disabled.
     * @see Plugin
     */
    protected Plugin activatePlugin(PluginDescriptor pluginDescriptor) {
        // Unlocked fast path; loadPluginInstance repeats the lookup under the lock.
        Plugin result = plugins.get(pluginDescriptor.getId());

        if (result != null) {
            return result;
        }

        // check if the plug-in was previously detected to be in a bad state
        checkIfBadPlugin(pluginDescriptor);

        // instantiate the plug-in
        return loadPluginInstance(pluginDescriptor);
    }

    public boolean isPluginLoaded(PluginDescriptor pluginDescriptor) {
        return plugins.containsKey(pluginDescriptor.getId());
    }

    /**
     * Returns the plug-in class loader.
     *
     * @return the plug-in class loader
     */
    public PluginClassLoader getPluginClassLoader(PluginDescriptor descr) {
        return getPluginClassLoader(descr.getId());
    }

    /**
     * Returns the plug-in class loader.
     *
     * @return the plug-in class loader
     */
    @Override
    public PluginClassLoader getPluginClassLoader(String pluginId) {
        // Fails for a plug-in whose dependencies never finished loading, and for any plug-in after
        // shutdown.
        PluginClassLoader classLoader = classLoaders.get(pluginId);

        if (classLoader == null)
            throw new ClassLoaderNotFoundException("There is not classloader with id " + pluginId);

        return classLoader;
    }


    public Collection<PluginManifestResource> getPluginManifestResources() {
        List<PluginManifestResource> pluginDescriptors = CollectionUtilities.newList();

        // Calling getPlugin on each registered loader activates every plug-in not yet activated,
        // in class loader registration order; an IOException while checking a resource aborts the
        // whole call.
        for (PluginClassLoader pluginClassLoader : classLoadersList) {
            try {
                Resource resource = pluginClassLoader.getPlugin().getPluginManifestResource();

                if (resource.exists()) {
                    LOGGER.debug("Add plugin descriptor : " + resource.getURI());
                    pluginDescriptors.add(new PluginManifestResource(pluginClassLoader, resource));
                } else {
                    LOGGER.debug("Plugin descriptor '%s' doesn't exists", resource.getURI());
                }

            } catch (IOException e) {
                throw new PluginException("Cannot resolve plugin resource for " + pluginClassLoader.getName(), e);
            }
        }

        return pluginDescriptors;
    }

    /**
     * Synchronized and rechecked because activatePlugin's lookup took no lock, so another thread
     * may have finished activating the same plug-in in between.
     */
    private synchronized Plugin loadPluginInstance(PluginDescriptor pluginDescriptor)
            throws ApplicationInternalError {

        Plugin result = plugins.get(pluginDescriptor.getId());

        if (result != null) {
            return result;
        }

        // check if the plug-in was previously detected to be in a bad state
        if (badPlugins.contains(pluginDescriptor.getId())) {
            throw new ApplicationInternalError("plug-in " + pluginDescriptor.getId() +
                    " disabled as it wasn't properly initialized");
        }

        // check for circular dependencies
        if (activatingPlugins.contains(pluginDescriptor.getId())) {
            throw new ApplicationInternalError("dependencies loop detected during activation of plug-in "
                    + pluginDescriptor.getId());
        }

        // Java monitors are reentrant, so constructing a plug-in may activate other plug-ins on
        // this thread; if that chain comes back to this id, the check above throws instead of
        // recursing without end.
        activatingPlugins.add(pluginDescriptor.getId());

        try {
            PluginClassLoader pluginClassLoader = getPluginClassLoader(pluginDescriptor);

            ClassUtilities.setClassLoader(pluginClassLoader.getClassLoader());
            result = PluginUtilities.newPlugin(this, pluginDescriptor, pluginClassLoader);

            // Only an AbstractPluginDescriptor also keeps a reference to the new instance.
            if (pluginDescriptor instanceof AbstractPluginDescriptor) {
                ((AbstractPluginDescriptor) pluginDescriptor).instance = result;
            }

            // Listeners are added before the instance is published in plugins and pluginsList.
            registerListeners(result);
            plugins.put(pluginDescriptor.getId(), result);
            pluginsList.add(result);

            return result;
        } catch (PluginException e) {
            // Only PluginException marks the plug-in bad; other exceptions propagate without
            // marking it.
            badPlugins.add(pluginDescriptor.getId());
            throw e;
        } finally {
            // Removed in every case, so a failed activation is not mistaken for a dependency loop
            // on a later attempt.
            activatingPlugins.remove(pluginDescriptor.getId());
        }
    }

    private void checkIfBadPlugin(PluginDescriptor pluginDescriptor) {
        if (badPlugins.contains(pluginDescriptor.getId())) {
            throw new PluginException("Plug-in '"
                    + pluginDescriptor.getTitle() + "' is disabled as it wasn't properly initialized");
        }
    }

    /**
     * Only plug-ins implementing AnnotationEventListener are added, to the AnnotationService
     * singleton.
     */
    private void registerListeners(Plugin plugin) {
        if (plugin instanceof AnnotationEventListener)
            AnnotationService.getInstance()
                .addAnnotationEventListener((AnnotationEventListener) plugin);
    }

    /**
     * Depth-first walk that appends each matching prerequisite to dependencies after its own
     * prerequisites; when A requires B and B requires C, the list gains C then B, and the caller
     * adds A last.
     */
    private void checkPrerequisites(PluginDescriptor descr, Collection<AbstractPluginDescriptor> dependencies)
            throws Exception {

        for (PluginPrerequisite prerequisite : descr.getPrerequisites()) {
            AbstractPluginDescriptor depends;
            try {
                // The registry throws PluginException for an unknown id; that is fatal for a
                // mandatory prerequisite and skipped for an optional one.
                depends = (AbstractPluginDescriptor)
                        pluginRegistry.getPluginDescriptor(prerequisite.getPluginId());
            } catch (PluginException e) {
                if (!prerequisite.isOptional()) {
                    throw e;
                }
                LOGGER.debug("Plug-in '%s' depends optionally on a missing plugin '%s', skip this dependency",
                        descr.getTitle(), prerequisite.getPluginId());
                continue;
            }
            if (depends == null) {
                throw new PluginException("Plug-in '"
                        + descr.getTitle() + "' is disabled because depends on '"
                        + prerequisite.getPluginId() + "' which doesn't exists.");
            }

            // A version mismatch is handled like a missing plug-in: skipped if the prerequisite is
            // optional, otherwise fatal for descr.
            if (!PluginPrerequisite.matches(depends.getPluginDependency().getVersion(),
                    prerequisite.getVersion(), prerequisite.getMatch())) {
                if (prerequisite.isOptional()) {
                    LOGGER.debug("Plug-in '%s' depends optionally on a missing plugin '%s', skip this dependency",
                            descr.getTitle(), prerequisite.getPluginId());
                } else {
                    throw new PluginException("Plug-in '"
                            + descr.getTitle() + "' requires plug-in '"
                            + prerequisite.getPluginId() + " which has incompatible plugin version");
                }
            } else { // matches prerequisite

                if (!dependencies.contains(depends)) {
                    checkPrerequisites(depends, dependencies);
                    LOGGER.debug("Add plugin '%s' in startup list(required by '%s')", depends.getTitle(), descr.getTitle());
                    dependencies.add(depends);
                } else {
                    LOGGER.debug("Plug-in '%s' is already in the startup list", depends.getTitle());
                }
            } // matches prerequisite
        } // prerequisites loop
    }

    /**
     * Called after next, hasNext tells whether the element just read was the last one: "|-" when
     * more follow, "\-" for the last.
     */
    private static String getSeparator(Iterator<?> iterator) {
        if (iterator.hasNext()) {
            return "|-";
        } else {
            return "\\-";
        }
    }

    /**
     * Pairs an existing manifest resource with the class loader of the plug-in that supplied it.
     */
    public static class PluginManifestResource {
        private final PluginClassLoader pluginClassLoader;
        private final Resource resource;

        public PluginManifestResource(PluginClassLoader pluginClassLoader, Resource resource) {
            this.pluginClassLoader = pluginClassLoader;
            this.resource = resource;
        }

        public PluginClassLoader getPluginClassLoader() {
            return pluginClassLoader;
        }

        public Resource getResource() {
            return resource;
        }
    }

}
