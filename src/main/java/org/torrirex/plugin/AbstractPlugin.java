package org.torrirex.plugin;

import java.io.IOException;

import org.torrirex.Application;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceService;
import org.torrirex.resource.ResourceUtilities;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Abstract implementation for a {@link Plugin}.
 */
public abstract class AbstractPlugin implements Plugin {

    /**
     * The manifest file name, looked up in the package of the concrete plugin class.
     */
    public static final String PLUGIN_EXTENSION_FILE = "plugin.xml"; //NON-NLS

    private final PluginManager pluginManager;
    private final PluginDescriptor pluginDescriptor;
    private final PluginClassLoader pluginClassLoader;

    private boolean started;

    /**
     * Constructs a <code>AbstractPlugin</code> with the plugin setting.
     *
     * @param pluginManager     the plugin registry manager.
     * @param pluginClassLoader the plugin class loader.
     * @param pluginDescriptor  the decriptor where the plugin is declared.
     */
    public AbstractPlugin(PluginManager pluginManager, PluginClassLoader pluginClassLoader, PluginDescriptor pluginDescriptor) {

        ArgumentUtilities.validateIfNotNull(pluginManager, "pluginManager");
        ArgumentUtilities.validateIfNotNull(pluginClassLoader, "pluginClassLoader");
        ArgumentUtilities.validateIfNotNull(pluginDescriptor, "pluginDescriptor");

        this.pluginManager = pluginManager;
        this.pluginDescriptor = pluginDescriptor;
        this.pluginClassLoader = pluginClassLoader;
    }

    /**
     * Returns the descriptor where the plugin is declared.
     *
     * @return the descriptor.
     */
    public final PluginDescriptor getPluginDescriptor() {
        return pluginDescriptor;
    }

    /**
     * Returns the plugin registry.
     *
     * @return the registry.
     */
    public final PluginManager getPluginManager() {
        return pluginManager;
    }

    public final Application getApplication() {
        return this.pluginManager.getApplication();
    }

    @Override
    public final PluginClassLoader getPluginClassLoader() {
        return this.pluginClassLoader;
    }

    /**
     * Returns the resource with the plugin extensions.
     *
     * @return the resource where plugin extensions are declared.
     */
    public Resource getPluginManifestResource() {

        // getClass() is the concrete subclass, so its package, not that of AbstractPlugin, decides
        // where the manifest is found.
        String packagePath = ClassUtilities.getPackagePath(getClass());
        String extensionURI = ResourceUtilities.getClassLoaderResourceURI(packagePath + "/" + PLUGIN_EXTENSION_FILE);
        try {
            return ResourceService.getInstance().resolve(extensionURI);
        }
        catch (IOException e) {
            // The IOException from resolving is rethrown unchecked as PluginException.
            throw new PluginException("Cannot resolve plugin extensions resource", e);
        }
    }

    /**
     * Performs initialization.
     */
    protected void doInit() {
        // default behavior no-op
    }

    /**
     * Second initialization hook. The default does nothing.
     */
    protected void doPostInit() {
        // default behavior no-op
    }

    /**
     * Performs actual start logic.
     * Called as a result of a call to the {@link #start()} method
     * if the plugin is not started.
     * If the plugin is started, a call to this method is <b>not</b> done.
     * <p/>
     * The <code>super.doStart()</code> does not need to be invoked.
     */
    protected void doStart() {
        // default behavior no-op
    }

    /**
     * Performs actual stop logic.
     * Called as a result of a call to the {@link #stop()} method
     * if the plugin is started.
     * <p/>
     * The <code>super.doStop()</code> does not need to be invoked.
     */
    protected void doStop() {
        // default behavior no-op
    }

    /**
     * Performs finalization, freeing the resources held by the plugin.
     * <p/>
     * The <code>super.release()</code> does not need to be invoked.
     */
    protected void release() {
        // default behavior no-op
    }

    /**
     * start, stop and isStarted share the instance lock, so the hooks run while it is held.
     * started is set only after doStart returns, so if doStart throws, the plugin stays stopped
     * and a later start calls doStart again.
     */
    public final synchronized void start() {
        if (!started) {
            doStart();
            started = true;
        }
    }

    public final synchronized void stop() {
        if (started) {
            // Likewise, if doStop throws, the plugin stays started.
            doStop();
            started = false;
        }
    }

    public final synchronized boolean isStarted() {
        return started;
    }

    public String toString() {
        return "{" + getClass().getName() +
                ": pluginManager=" + pluginManager +
                ", pluginDescriptor=" + pluginDescriptor + "}";
    }
}
