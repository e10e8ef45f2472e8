/*
 * Represents one declared dependency, with its identity, parsed version, type, description,
 * attribute map, target environment and the set of offending classes. Instances are created only
 * through the nested Builder, which digester rules fill field by field before calling build. build
 * checks the required fields and creates the instance from either a file name or explicit
 * coordinates. It then sets the namespace:name id, hands over the builder's own attribute map and
 * derives the environment from those attributes. Equality and hashing use the id when one exists
 * and object identity otherwise.
 */
package org.torrirex.dependency.impl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.torrirex.Environment;
import org.torrirex.attribute.Attributes;
import org.torrirex.attribute.HashMapAttributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyDescription;
import org.torrirex.dependency.DependencyType;
import org.torrirex.dependency.DependencyUtilities;
import org.torrirex.dependency.Version;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.FileUtilities;
import org.torrirex.utilities.StringUtilities;

public class DependencyImpl extends AbstractDependency {
    private static Logger LOGGER = LoggerFactory.getLogger(DependencyImpl.class);
    /**
     * Attribute name prefix that DependencyUtilities turns into this dependency's environment
     * during build.
     */
    private static final String ENVIRONMENT_ATTR_PREFIX = "aurora.environment";
    /**
     * Prefix of attributes whose values name offending classes; a value is kept only when its own
     * environment is compatible with the builder's environment.
     */
    private static final String OFFENDING_CLASS_ATTR = "aurora.offending.class";
    private static final String LAZY_ATTR = "aurora.lazy";
    private static final String OPTIONAL_ATTR = "aurora.optional";

    private String title;
    /**
     * Set only by Builder.build, and only when both namespace and name are non-null; otherwise it
     * stays null and equals/hashCode fall back to identity.
     */
    private String id;

    private final String name;
    private final String namespace;
    private final DependencyType type;
    private final Version version;
    private String buildNumber;
    private DependencyDescription description;
    /**
     * Filled once by Builder.build through addAll; getOffendingClasses returns this live set.
     */
    private final Set<String> offendingClasses = CollectionUtilities.newSet();
    private Environment environment;
    private Attributes attributes;
    protected boolean optional;
    protected boolean lazy;

    private Resource resource;

    protected DependencyImpl(String title, String namespace, String name, String type, String version) {
        this.title = title;
        this.namespace = namespace;
        this.name = name;
        this.type = DependencyType.findType(type);
        this.version = Version.parse(version);
    }

    /**
     * The whole file name becomes the name and namespace is null, so a dependency built this way
     * never receives an id. Both the type (from the file extension) and the version are parsed
     * from the file name.
     */
    protected DependencyImpl(String fileName) {
        this.name = fileName;
        this.namespace = null;
        this.type = DependencyType.findType(FileUtilities.getFileExtension(fileName));
        this.version = Version.parse(fileName);
    }

    /**
     * Case-sensitive substring test anywhere in the version text, not only at its end.
     */
    public boolean isSnapshot() {
        return version.getValue().contains("SNAPSHOT");
    }

    /**
     * These role checks test only whether the attribute name is present, so an attribute set to
     * false still makes them return true.
     */
    public boolean isBootDependency() {
        return getAttributes().containsName("aurora.dependency.boot");
    }

    public boolean isPluginDependency() {
        return getAttributes().containsName("aurora.dependency.plugin");
    }

    public boolean isAPIDependency() {
        return getAttributes().containsName("aurora.dependency.api");
    }

    public boolean isLoaderDependency() {
        return getAttributes().containsName("aurora.dependency.loader");
    }

    /**
     * Falls back from a non-empty title to a non-empty name, then to the literal "No title".
     */
    public String getTitle() {
        if (StringUtilities.isEmpty(title)) {
            if (StringUtilities.isEmpty(this.name)) {
                return "No title";
            }
            return getName();
        } else {
            return title;
        }
    }

    /**
     * With title "Core", id "org.x:core" and version "1.0" the label is "Core (org.x:core:1.0)";
     * without a title it is "org.x:core:1.0". Only null drops the parentheses, so an empty title
     * still yields " (org.x:core:1.0)", and a null id is appended as "null".
     */
    public String getLabel() {
        StringBuilder builder = new StringBuilder(64);
        if (title != null) {
            builder.append(title).append(" (");
        }
        builder.append(getId()).append(':').append(this.version.getValue());
        if (title != null) {
            builder.append(")");
        }
        return builder.toString();
    }


    /**
     * Only records the resource for getResource; before this is called, getResource returns null.
     */
    public void install(Resource resource) throws IOException {
        this.resource = resource;
    }

    public String getId() {
        return this.id;
    }

    public Version getVersion() {
        return this.version;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getName() {
        return this.name;
    }

    public String getNamespace() {
        return namespace;
    }

    public DependencyType getType() {
        return this.type;
    }

    public Set<String> getOffendingClasses() {
        return this.offendingClasses;
    }

    @Override
    public boolean isLazy() {
        return lazy;
    }

    @Override
    public boolean isOptional() {
        return optional;
    }

    @Override
    public boolean isCompatibleWith(Environment environment) {
        // Asks the environment that build derived from the attributes whether the given
        // environment is compatible.
        return this.environment.isCompatibleWith(environment);
    }

    public Resource getResource() {
        return this.resource;
    }

    public DependencyDescription getDescription() {
        return description;
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Accepts any Dependency implementation. With no id, only the same instance is equal;
     * otherwise ids are compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof org.torrirex.dependency.Dependency)) {
            return false;
        }
        Dependency dependecy = (Dependency) obj;
        if (getId() == null) {
            return this == dependecy;
        }
        return getId().equals(dependecy.getId());
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the identity hash when id is null, the id's hash otherwise.
        if (id == null) {
            return super.hashCode();
        }
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "Dependency{" + "title=" + getTitle() + ", id=" + getId() + ", type=" + type + ", version=" + version + '}';
    }


    /**
     * Mutable accumulator filled by digester rules. The fluent setters return the builder, while
     * optional, lazy and setEnvironment return nothing. One builder must not be built twice, since
     * build hands its attribute map to the dependency and marks it read-only.
     */
    public static class Builder {

        protected String title;
        protected String name;
        protected String namespace;

        protected String fileName;
        protected String type;
        protected String version;

        protected DependencyDescriptionImpl.Builder descriptionBuilder = new DependencyDescriptionImpl.Builder();
        /**
         * This same instance becomes the built dependency's attributes; it is not copied.
         */
        protected DependencyAttributes attributes = new DependencyAttributes();
        protected boolean optional;
        protected boolean lazy;
        protected Environment environment;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public String name() {
            return name;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String namespace() {
            return namespace;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public String version() {
            return version;
        }


        public void optional(boolean optional) {
            this.optional = optional;
        }

        public void lazy(boolean lazy) {
            this.lazy = lazy;
        }

        public Environment getEnvironment() {
            return environment;
        }


        public void setEnvironment(Environment environment) {
            this.environment = environment;
        }

        public DependencyDescriptionImpl.Builder getDescriptionBuilder() {
            return descriptionBuilder;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        /**
         * A file name takes precedence: title, namespace, name, type and version are then ignored.
         */
        protected DependencyImpl createDependency() {
            if (fileName != null) {
                return new DependencyImpl(fileName);
            }
            return new DependencyImpl(title, namespace, name, type, version);
        }

        /**
         * Each prefixed attribute name yields its own environment through DependencyUtilities. Its
         * value is kept only if the builder's environment accepts that environment, which is why
         * build checks environment first. An empty result is returned as Collections.emptySet().
         */
        private Set<String> processOffendingClasses() {
            Set<String> offendingClasses = new HashSet<String>();
            for (String attrName : attributes.getNamesWithPrefix(OFFENDING_CLASS_ATTR)) {
                String attrValue = attributes.getString(attrName);
                Environment environment = DependencyUtilities.getEnvironment(attributes, attrName);
                // check if current environment is compatible with given environment.
                if (this.environment.isCompatibleWith(environment)) {
                    offendingClasses.add(attrValue);
                }
            }
            if (offendingClasses.size() == 0) {
                return Collections.emptySet();
            }
            return offendingClasses;
        }

        /**
         * The order matters: validation runs before creation, and the environment check must pass
         * before processOffendingClasses uses it. Name, type and version are required only without
         * a file name.
         */
        public Dependency build() {
            // If not filename sets.
            if (fileName == null) {
                ArgumentUtilities.validateIfNotNull(name, "name");
                ArgumentUtilities.validateIfNotNull(type, "type");
                ArgumentUtilities.validateIfNotNull(version, "version");
            }
            ArgumentUtilities.validateIfNotNull(this.environment, "environment");

            DependencyImpl dependency = createDependency();

            // For namespace "org.x" and name "core" the id becomes "org.x:core"; any null part
            // leaves the id null.
            if (dependency.namespace != null && dependency.name != null) {
                dependency.id = dependency.namespace + ":" + dependency.name;
            }

            dependency.description = this.descriptionBuilder.build();

            // Shared with the builder, so later writes through Builder.getAttributes also show up
            // on the dependency.
            dependency.attributes = this.attributes;

            // The dependency's environment comes from the attributes, while the builder's
            // environment field only filters offending classes.
            dependency.environment = DependencyUtilities.getEnvironment(attributes, ENVIRONMENT_ATTR_PREFIX);

            dependency.lazy = this.lazy;
            dependency.optional = this.optional;
            dependency.offendingClasses.addAll(processOffendingClasses());
            // Change readOnly state to true
            this.attributes.readOnly = true;

            return dependency;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Builder");
            sb.append("{title='").append(title).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append(", namespace='").append(namespace).append('\'');
            sb.append(", fileName='").append(fileName).append('\'');
            sb.append(", type='").append(type).append('\'');
            sb.append(", version='").append(version).append('\'');
            sb.append(", descriptionBuilder=").append(descriptionBuilder);
            sb.append(", attributes=").append(attributes);
            sb.append(", optional=").append(optional);
            sb.append(", lazy=").append(lazy);
            sb.append(", environment=").append(environment);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Attribute map that carries a read-only flag; only Builder.build sets it, by writing the
     * private field directly from the enclosing class.
     */
    static class DependencyAttributes extends HashMapAttributes {
        private boolean readOnly;

        DependencyAttributes() {
            super(false);
        }

        public boolean isReadOnly() {
            return readOnly;
        }
    }


}
