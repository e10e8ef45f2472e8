/*
 * Digester rules for dependency descriptors in the dependency XML namespace, validated against the
 * bundled schema. A dependency, boot-dependency or loader-dependency element pushes a fresh
 * Builder at its start, and child elements set properties on the builder at the top of the stack.
 * A description element pushes the builder's description builder for its own children. When the
 * dependency element ends, the builder is popped and any missing version is filled from the
 * registry. The builder then gets the environment and the pending extra attributes, is built and
 * is registered by role. namespace-version elements register default versions that later fill in
 * missing ones.
 */
package org.torrirex.dependency.impl;

import org.torrirex.attribute.AttributeUtilities;
import org.torrirex.attribute.Attributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyException;
import org.torrirex.digester.Digester;
import org.torrirex.digester.Rule;
import org.torrirex.digester.rule.AbstractParameterRule;
import org.torrirex.impl.ApplicationRuleSet;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

public class DependencyRuleSet extends ApplicationRuleSet {
    private static Logger LOGGER = LoggerFactory.getLogger(DependencyRuleSet.class);

    public static final String APPLICATION_DEPENDENCY_NAMESPACE_URI = "http://www.torrirex.org/xsd/aurora/0.9/dependency";
    public static final String APPLICATION_DEPENDENCY_RESOURCE = "classloader://xsd/dependency.xsd";

    /**
     * Names of the digester's named stacks: built dependencies are pushed on the first, and
     * pending extra attributes live on the second.
     */
    public static final String DEPENDENCY_STACK = "dependency";
    public static final String DEPENDENCY_ATTRIBUTES_STACK = "dependency_attributes";
    public static final String NAMESPACE_ATTR = "namespace";
    public static final String NAME_ATTR = "name";

    private static final String EXPORT_FILE = "export-file";

    private AbstractDependencyRegistry dependencyRegistry;

    public DependencyRuleSet(AbstractDependencyManager dependencyManager) {
        super(dependencyManager.getApplication());
        this.dependencyRegistry = dependencyManager.getDependencyRegistry();
        setNamespaceURI(APPLICATION_DEPENDENCY_NAMESPACE_URI);
        setSchemaResource(APPLICATION_DEPENDENCY_RESOURCE);
    }

    protected void addRules(Digester digester) {
        digester.addRule("*/namespace-version", new NamespaceVersionRule());
        digester.addRule("*/dependency", new DependencyRule());
        digester.addRule("*/boot-dependency", new BootDependencyRule());
        digester.addRule("*/loader-dependency", new LoaderDependencyRule());
        digester.addBeanPropertySetterRule("*/*dependency/title", "title", true);
        digester.addBeanPropertySetterRule("*/*dependency/namespace", "namespace", true);
        digester.addBeanPropertySetterRule("*/*dependency/name", "name", true);
        digester.addBeanPropertySetterRule("*/*dependency/type", "type", false);
        digester.addBeanPropertySetterRule("*/*dependency/version", "version", false);
        digester.addBeanPropertySetterRule("*/*dependency/optional", "optional", false);
        digester.addBeanPropertySetterRule("*/*dependency/lazy", "lazy", false);
        digester.addRule("*/*dependency/attributes/attribute", new DependencyAttributeRule());
        digester.addRule("*/*dependency/description", new DependencyDescriptionRule());
        digester.addBeanPropertySetterRule("*/description/text", "text", false);
        digester.addBeanPropertySetterRule("*/description/vendor", "vendor", false);
        digester.addBeanPropertySetterRule("*/description/contact", "contact", false);
        digester.addBeanPropertySetterRule("*/description/homepage", "homePage", false);
        // One shared attribute holder is pushed when the rules are added. Each dependency's end
        // copies its contents into that dependency and then empties it, so whatever is added
        // between two dependency ends goes to the next one.
        digester.push(DEPENDENCY_ATTRIBUTES_STACK, AttributeUtilities.newAttributes());
    }

    class NamespaceVersionRule extends Rule {
        @Override
        protected void begin() throws Exception {
            // namespace and value are required; without a name the default applies to every name
            // in that namespace.
            NamespaceVersion version = new NamespaceVersion(getRequiredString(NAMESPACE_ATTR), getString(NAME_ATTR, null), getRequiredString("value"));
            dependencyRegistry.addNamespaceVersion(version);
        }
    }

    /**
     * Writes attribute elements into the attributes of the builder on top of the stack.
     * setParameter uses setString and addParameter uses addString on the same map.
     */
    class DependencyAttributeRule extends AbstractParameterRule {
        private Attributes getDepenencyAttributes() {
            DependencyImpl.Builder dependency = (DependencyImpl.Builder) peek();
            return dependency.getAttributes();
        }

        @Override
        protected void setParameter(String name, String value) {
            getDepenencyAttributes().setString(name, value);
        }

        @Override
        protected void addParameter(String name, String value) {
            getDepenencyAttributes().addString(name, value);
        }
    }

    class PluginDependencyClassRule extends Rule {
        public void begin() throws Exception {
            DependencyImpl.Builder dependency = (DependencyImpl.Builder) peek();
            dependency.name(getRequiredString(NAMESPACE_ATTR));
        }
    }

    class LoaderDependencyRule extends DependencyRule {
        protected void updateDependency(DependencyImpl.Builder dependencyBuilder) {
            dependencyBuilder.getAttributes().setBoolean("aurora.dependency.loader", true);
        }
    }

    class BootDependencyRule extends DependencyRule {
        protected void updateDependency(DependencyImpl.Builder dependencyBuilder) {
            dependencyBuilder.getAttributes().setBoolean("aurora.dependency.boot", true);
        }
    }

    class DependencyRule extends Rule {
        public void begin() throws Exception {
            // Type defaults to "jar" until a type child element overrides it.
            DependencyImpl.Builder dependency = new DependencyImpl.Builder();
            dependency.type("jar");
            push(dependency);
        }

        /**
         * Steps run in order: the version fallback comes before the required-version check, and
         * the environment is set before build, which rejects a null one. Extra attributes and the
         * role flag are added before build so registration can read them.
         */
        public void end() throws Exception {
            DependencyImpl.Builder dependencyBuilder = (DependencyImpl.Builder) pop();

            // recompute version
            if (dependencyBuilder.version() == null) {
                // Lets the registry fill the version from the registered namespace versions.
                dependencyRegistry.updateVersionFromGlobalVersions(dependencyBuilder);
            }
            // Version is a required field
            if (dependencyBuilder.version() == null) {
                throw new DependencyException("Dependency version is required for " + dependencyBuilder);
            }

            dependencyBuilder.setEnvironment(application.getEnvironment());

            // Copies unbound attributes
            Attributes extraAttributes = (Attributes) peek(DEPENDENCY_ATTRIBUTES_STACK);
            extraAttributes.copyTo(dependencyBuilder.attributes);
            // Emptied after copying so these attributes are not applied to the next dependency as
            // well.
            extraAttributes.clear();
            updateDependency(dependencyBuilder);

            Dependency dependency = dependencyBuilder.build();

            LOGGER.debug("Register dependency '%s[%s]'", dependency.getTitle(), dependency.getId());
            // Boot and loader dependencies both go to the bootstrap list. The plugin flag is set
            // by no rule here, so it must arrive as an attribute.
            if (dependency.isBootDependency() || dependency.isLoaderDependency()) {
                dependencyRegistry.addBootstrapDependency(dependency);
            } else if (dependency.isPluginDependency()) {
                dependencyRegistry.addPluginDependency(dependency);
            } else {
                dependencyRegistry.addDependency(dependency);
            }
            // Leaves the built dependency on the named stack for other rules; nothing here pops
            // it.
            push(DEPENDENCY_STACK, dependency);
        }

        /**
         * Hook for subclasses to mark the role; the plain dependency rule adds nothing.
         */
        protected void updateDependency(DependencyImpl.Builder dependencyBuilder) {
        }
    }

    class DependencyDescriptionRule extends Rule {
        @Override
        protected void begin() throws Exception {
            DependencyImpl.Builder dependencyBuilder = (DependencyImpl.Builder) peek();
            // Placing the description builder on top makes the description text, vendor, contact
            // and homepage setters apply to it; end pops it so the dependency builder is on top
            // again.
            push(dependencyBuilder.getDescriptionBuilder());
        }

        @Override
        protected void end() throws Exception {
            pop();
        }
    }

    /**
     * ("org.x", "core") gives "org.x:core", and a null namespace gives the name alone, unlike
     * Builder.build, which leaves the id null in that case.
     */
    public static String buildId(String namespace, String name) {
        if (namespace == null) {
            return name;
        } else {
            return namespace + ':' + name;
        }
    }
}
