package org.torrirex.plugin;

/**
 * Constants and messages keys of plugin registry.
 */
public class PluginRegistryConstants {

}
