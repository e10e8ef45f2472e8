package org.torrirex.plugin;

/**
 * A plugin with UI at client side.
 */
public interface UIPlugin extends Plugin {
}
