package org.torrirex.plugin;

/**
 * Abstract UI plug-in implementation.
 */
public abstract class AbstractUIPlugin extends AbstractPlugin implements UIPlugin {

    /**
     * Creates and initializes a new instance.
     *
     * @param pluginManager         plug-in manager
     * @param pluginClassLoader     plug-in class loader
     * @param pluginDescriptor plug-in descriptor
     */
    public AbstractUIPlugin(PluginManager pluginManager, PluginClassLoader pluginClassLoader, PluginDescriptor pluginDescriptor) {
        // Adds no state of its own. initUI and postInitUI are empty hooks that do nothing until a
        // subclass overrides them.
        super(pluginManager, pluginClassLoader, pluginDescriptor);
    }

    /**
     * Initializes the plugin UI.
     */
    protected void initUI() {
    }

    /**
     * Invoked after the plug-in UI is initialized.
     */
    protected void postInitUI() {
    }
}
