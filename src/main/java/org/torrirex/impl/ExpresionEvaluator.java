/*
 * Replaces variables in expression strings, using a context of application values built at
 * construction. initialize records, for each plugin namespace, the highest plugin version under
 * "aurora.application.version.<namespace>". It then copies the entry for the application's own
 * namespace to "aurora.application.version" and adds the descriptor's title and vendor name.
 * getValue combines any caller parameters with that base context and substitutes each name into
 * the expression, so construction needs the plugin registry and application descriptor to be
 * available.
 */
package org.torrirex.impl;

import java.util.HashMap;
import java.util.Map;

import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.Version;
import org.torrirex.exception.InitializationException;
import org.torrirex.parameter.ParameterUtilities;
import org.torrirex.parameter.Parameters;
import org.torrirex.plugin.PluginDescriptor;
import org.torrirex.plugin.PluginRegistry;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

public class ExpresionEvaluator {

    protected static final String APPLICATION = "aurora.application.";

    protected static final String APPLICATION_TITLE = APPLICATION + "title";

    protected static final String APPLICATION_VENDOR = APPLICATION + "vendor";

    protected static final String APPLICATION_VERSION = APPLICATION + "version";

    /**
     * Holds the base variables shared by every getValue call; caller contexts are never written
     * into it.
     */
    private Parameters context = ParameterUtilities.newParameters();

    private AbstractApplication application;

    public ExpresionEvaluator(AbstractApplication application) {
        this.application = application;
        initialize();
    }

    public String getValue(String expresion) {
        // Same as the two-argument form, but with no extra variables.
        return getValue(null, expresion);
    }

    public String getValue(Parameters context, String expresion) {
        ArgumentUtilities.validateIfNotNull(expresion, "expresion");

        // Caller values go into this fresh parameters object instead of into the evaluator's own
        // context.
        Parameters newContext = ParameterUtilities.newParameters(false, this.context);
        if (context != null) {
            context.copyTo(newContext);
        }

        // Names are substituted one after another into the same string, so a substituted value
        // that itself contains a variable reference is expanded only if that name is visited
        // later.
        for (String name : newContext.getNames()) {
            expresion = StringUtilities.replaceVariable(expresion, name, newContext.getString(name));
        }

        return expresion;
    }

    public void initialize() {
        populateVersion();
        populateApplicationVariables();
    }

    /**
     * Create application dependent variables: application title and vendor.
     */
    private void populateApplicationVariables() {
        ApplicationDescriptor applicationDescriptor = application.getApplicationDescriptor();
        context.setString(APPLICATION_TITLE, applicationDescriptor.getTitle());
        context.setString(APPLICATION_VENDOR, applicationDescriptor.getVendorName());
    }

    /**
     * Store the highest plugin version of each namespace in context. The
     * application version is the one of the application namespace.
     */
    private void populateVersion() {
        Map<String, Version> versions = new HashMap<String, Version>();

        PluginRegistry registry = application.getPluginManager().getPluginRegistry();
        for (PluginDescriptor descriptor : registry.getPluginsDescriptors()) {
            Dependency pluginDependency = descriptor.getPluginDependency();
            String groupId = pluginDependency.getNamespace();
            // Plugins without a namespace add no version entry.
            if (groupId != null) {
                // Example: plugins in namespace "org.example" at versions 1.0 and 1.2 both map to
                // key "aurora.application.version.org.example", which ends up holding 1.2.
                String key = APPLICATION_VERSION + "." + groupId;

                Version version = pluginDependency.getVersion();

                Version prevVersion = versions.get(key);
                if (prevVersion != null) {
                    // When two versions are equal, the Version from the later descriptor replaces
                    // the earlier one.
                    if (version.isGreaterOrEqualTo(prevVersion)) {
                        prevVersion = version;
                    }
                } else {
                    prevVersion = version;
                }

                versions.put(key, prevVersion);
            }
        }

        for (String key : versions.keySet()) {
            // Only the winning version per namespace reaches the context, stored as its string
            // value.
            context.setString(key, versions.get(key).getValue());
        }

        String namespace = application.getApplicationDescriptor().getNamespace();
        String key = StringUtilities.concat(APPLICATION_VERSION, ".", namespace);
        // Looks up the namespace entry written above; it exists only when some plugin shares the
        // application's namespace.
        String version = context.getString(key);

        // A plugin version for the application namespace is required
        if (version == null) {
            throw new InitializationException("Coudn't find application version for namespace " + namespace);
        }

        // Also stored under the bare key, so expressions can refer to the application version
        // without naming the namespace.
        context.setString(APPLICATION_VERSION, version);
    }
}
