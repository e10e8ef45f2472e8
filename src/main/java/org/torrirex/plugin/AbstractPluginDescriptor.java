/*
 * Holds a plugin's declared metadata (title, class name, required flag, its own dependency,
 * prerequisites and further dependencies) along with the plugin instance and class loader tied to
 * it. The fields are filled only through the nested Builder. Its build checks the required values
 * and copies them into the descriptor produced by the parent builder. Identity and hashing rest on
 * the id taken from the plugin dependency, and the attributes also come from that dependency.
 */
package org.torrirex.plugin;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.torrirex.attribute.Attributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.impl.DependencyDescriptionImpl;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;

/**
 * Abstract implementation for a {@link PluginDescriptor descriptor}.
 */
public abstract class AbstractPluginDescriptor extends DependencyDescriptionImpl implements PluginDescriptor {

    private String                          title;
    private String                          className;
    private boolean                         required;
    private Dependency              pluginDependency;
    private List<PluginPrerequisite>        pluginPrerequisites;
    private List<Dependency> dependencies;

    /**
     * This class never assigns the instance, so getPluginInstance returns null until a subclass
     * sets it.
     */
    protected Plugin                        instance;
    protected PluginClassLoader             pluginClassLoader;

    protected AbstractPluginDescriptor() {
        super();
    }

    /**
     * Returns the plugin instance.
     *
     * @return the plugin instance.
     */
    protected Plugin getPluginInstance() {
        return this.instance;
    }

    public PluginClassLoader getPluginClassLoader() {
        return this.pluginClassLoader;
    }

    public String getId() {
        // Relies on pluginDependency being non-null, which build enforces.
        return pluginDependency.getId();
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRequired() {
        return this.required;
    }

    public Dependency getPluginDependency() {
        return this.pluginDependency;
    }

    public Collection<PluginPrerequisite> getPrerequisites() {
        // Returns the list that build stored, while getDependencies wraps its list in a read-only
        // view.
        return this.pluginPrerequisites;
    }

    public Collection<Dependency> getDependencies() {
        // The view is read-only, but later changes to the underlying list still show through it.
        return Collections.unmodifiableList(dependencies);
    }

    public String getPluginClassName() {
        return this.className;
    }

    public Attributes getAttributes() {
        return pluginDependency.getAttributes();
    }

    public boolean equals(Object obj) {
        // Descriptors of any subclass are equal when their ids match; null fails the instanceof
        // test and yields false.
        if (!(obj instanceof AbstractPluginDescriptor)) {
            return false;
        }

        return this.getId().equals(((PluginDescriptor) obj).getId());
    }

    public int hashCode() {
        // Hashes the same id that equals compares, so equal descriptors share a hash code.
        return this.getId().hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractPluginDescriptor");
        sb.append("{title='").append(title).append('\'');
        sb.append(", className='").append(className).append('\'');
        sb.append(", required=").append(required);
        sb.append(", pluginDependency=").append(pluginDependency);
        sb.append(", pluginPrerequisites=").append(pluginPrerequisites);
        sb.append(", dependencies=").append(dependencies);
        sb.append('}');
        return sb.toString();
    }

    //-- Builder class ---------------------------------------------------------------------

    public static class Builder extends DependencyDescriptionImpl.Builder {
        private String title;
        private String className;
        private boolean required;
        private Dependency pluginDependency;
        /**
         * Both lists start empty, so a descriptor built without any adds gets empty collections
         * rather than null.
         */
        private List<PluginPrerequisite> pluginPrerequisites = CollectionUtilities.newList();
        private List<Dependency> dependencies = CollectionUtilities.newList();
        private PluginClassLoader pluginClassLoader;

        /**
         * Set plugin title.
         */
        public void title(String title) {
            this.title = title;
        }

        /**
         * Get plugin title.
         */
        public String title() {
            return this.title;
        }

        /**
         * Set plugin class name.
         */
        public void className(String className) {
            this.className = className;
        }

        /**
         * Set plugin required.
         */
        public void required(boolean required) {
            this.required = required;
        }

        /**
         * Set plugin dependency.
         */
        public Builder pluginDependency(Dependency pluginDependency) {
            this.pluginDependency = pluginDependency;
            return this;
        }

        /**
         * Setts the plugin class loader.
         *
         * @param pluginClassLoader the plugin class loader
         */
        public Builder pluginClassLoader(PluginClassLoader pluginClassLoader) {
            this.pluginClassLoader = pluginClassLoader;
            return this;
        }

        /**
         * Add PluginPrerequisit
         */
        public void addPluginPrerequisit(PluginPrerequisite pluginPrerequisite) {
            this.pluginPrerequisites.add(pluginPrerequisite);
        }

        /**
         * Add dependency.
         */
        public void addDependency(Dependency dependency) {
            this.dependencies.add(dependency);
        }

        /**
         * Returns the plugin descriptor filled in this builder.
         *
         * @return a new plugin descriptor.
         */
        public AbstractPluginDescriptor build() {
            // title, className and pluginDependency must be set before build; required defaults to
            // false, and the class loader may stay null.
            ArgumentUtilities.validateIfNotNull(title, "title"); //NON-NLS
            ArgumentUtilities.validateIfNotNull(className, "className"); //NON-NLS
            ArgumentUtilities.validateIfNotNull(pluginDependency, "pluginDependency"); //NON-NLS

            // The parent builder must produce an AbstractPluginDescriptor; otherwise the cast
            // throws ClassCastException.
            AbstractPluginDescriptor pluginDescriptor = (AbstractPluginDescriptor) super.build();

            pluginDescriptor.title = title;
            pluginDescriptor.className = className;
            pluginDescriptor.required = required;
            pluginDescriptor.pluginDependency = pluginDependency;
            pluginDescriptor.pluginClassLoader = pluginClassLoader;
            // The builder's own lists are assigned, so calling addDependency or
            // addPluginPrerequisit on this builder after build also changes the built descriptor.
            pluginDescriptor.pluginPrerequisites = pluginPrerequisites;
            pluginDescriptor.dependencies = dependencies;
            return pluginDescriptor;
        }
    }

}
