/*
 * Registers digester rules that turn plugin elements of the dependency XML into plugin descriptors
 * and hand them to the plugin manager. When a plugin element opens, PluginRule pushes a descriptor
 * builder. The nested rules for description, required, requires and depends-on peek that builder
 * from the top of the stack, so they only work inside an open plugin element. On close, the
 * builder is popped, linked to the dependency stored under the "dependency" key, built and
 * registered. The constructor takes the plugin manager and registry from the dependency manager's
 * application.
 */
package org.torrirex.plugin;

import java.util.Collection;
import java.util.Locale;

import org.torrirex.attribute.Attributes;
import org.torrirex.dependency.Dependency;
import org.torrirex.dependency.DependencyNotFoundException;
import org.torrirex.dependency.Version;
import org.torrirex.dependency.impl.AbstractDependencyManager;
import org.torrirex.dependency.impl.DependencyDescriptionImpl;
import org.torrirex.digester.BeanPropertySetterRule;
import org.torrirex.digester.Digester;
import org.torrirex.digester.Rule;
import org.torrirex.exception.InitializationException;
import org.torrirex.impl.ApplicationRuleSet;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.StringUtilities;

/**
 * {@link org.torrirex.digester.RuleSet} implementation to parse plugin configurations.
 */
public class PluginRuleSet extends ApplicationRuleSet {
    private static Logger LOGGER = LoggerFactory.getLogger(PluginRuleSet.class);

	private static final String MATCH_ATTR = "match";
	private static final String OPTIONAL_ATTR = "optional";
	private static final String NAMESPACE_ATTR = "namespace";
	private static final String NAME_ATTR = "name";

	private AbstractPluginRegistry pluginRegistry;
	private AbstractDependencyManager dependencyManager;
	private AbstractPluginManager pluginManager;

	/**
	 * Create plugin rule set
	 *
	 * @param dependencyManager application dependency manager
	 */
	public PluginRuleSet(AbstractDependencyManager dependencyManager) {
		super(dependencyManager.getApplication());
		this.dependencyManager = dependencyManager;
		// The manager and registry are cast to their abstract implementations, so any other
		// implementation fails here with a ClassCastException.
		this.pluginManager = (AbstractPluginManager) application.getPluginManager();
		this.pluginRegistry = (AbstractPluginRegistry) pluginManager.getPluginRegistry();

		setNamespaceURI("http://www.torrirex.org/xsd/aurora/0.9/dependency");
		setSchemaResource("classloader://xsd/dependency.xsd");
	}

	/**
	 * Add rules for parsing dependency configurations.
	 *
	 * @param digester parser
	 */
	@Override
	protected void addRules(Digester digester) {
		// The leading wildcard matches a plugin element at any nesting depth.
		digester.addRule("*/plugin", new PluginRule());
		digester.addBeanPropertySetterRule("*/plugin/class", "className", "name", true);
		digester.addRule("*/plugin/description", new PluginDescriptionRule());
		digester.addRule("*/plugin/required", new BeanPropertySetterRule("required", false));

		digester.addRule("*/runtime/requires", new PluginRequiresRule());
		digester.addRule("*/runtime/depends-on", new PluginDependsOnRule());
	}

	/**
	 * XML parsing rule that parse plugin configurations
	 */
	class PluginRule extends Rule {
		/**
		 * See {@link Rule#begin()}
		 */
		@Override
		public void begin() throws Exception {
			PluginDescriptorImpl.Builder pluginDescriptorBuilder = new PluginDescriptorImpl.Builder();
			// The title is read as a required attribute of the plugin element before the builder
			// is pushed.
			pluginDescriptorBuilder.title(getRequiredString("title"));
			push(pluginDescriptorBuilder);

			// Flags the enclosing dependency's attribute set as a plugin. This relies on an outer
			// rule having stored an Attributes object under "dependency_attributes".
			Attributes extraAttributes = (Attributes) peek("dependency_attributes");
			extraAttributes.setBoolean("aurora.dependency.plugin", true);
		}

		/**
		 * See {@link Rule#end()}
		 */
		@Override
		public void end() throws Exception {
			// This pop must match the push in begin; nested rules that push must pop their own
			// entries first.
			PluginDescriptorImpl.Builder pluginDescriptor = (PluginDescriptorImpl.Builder) pop();

			// add intermodule dependency
			Dependency dependency = (Dependency) peek("dependency");
			// Links the descriptor to the dependency object parsed by the enclosing element.
			pluginDescriptor.pluginDependency(dependency);

			pluginManager.addPluginDescriptor(pluginDescriptor.build());
		}
	}

	/**
	 * XML parsing rule that parse plugin description
	 */
	class PluginDescriptionRule extends Rule {
		@Override
		protected void begin() throws Exception {
			AbstractPluginDescriptor.Builder dependencyBuilder = (AbstractPluginDescriptor.Builder) peek();
			// Pushes the same builder a second time, so the stack holds it twice until end removes
			// the extra entry and PluginRule pops its own.
			push(dependencyBuilder);
        }

        @Override
        protected void end() throws Exception {
			pop();
        }
    }

	/**
	 * XML parsing rule that parse plugin dependencies to another plugins
	 */
	class PluginRequiresRule extends Rule {
		@Override
		protected void begin() throws Exception {
			super.begin();

			AbstractPluginDescriptor.Builder pluginDescriptor = (AbstractPluginDescriptor.Builder) peek();
			String id = getString("id", null);

			// The id can be null when the attribute is absent; for a required prerequisite that
			// null goes to the registry lookup.
			boolean optional = getBoolean(OPTIONAL_ATTR, false);

			/* Just for verify that plugin descriptor exist */
			if (!optional) {
				// The registry contract throws PluginNotFoundException for an unknown id, so a
				// missing required plugin stops parsing here. Optional prerequisites are not
				// checked.
				pluginRegistry.getPluginDescriptor(id);
			}
			// With no match attribute, the default is the string "compatible", which
			// matchFromString turns back into COMPATIBLE.
			PluginPrerequisite.Match match = matchFromString(getString(MATCH_ATTR,
					matchAsString(PluginPrerequisite.Match.COMPATIBLE)));
			Version version = Version.parse(getRequiredString("version"));

			PluginPrerequisite pluginPrerequisite = new PluginPrerequisite.Builder().pluginId(id).version(version).match(
					match).optional(optional).build();

			pluginDescriptor.addPluginPrerequisit(pluginPrerequisite);
		}
	}

	/**
	 * XML parsing rule that parse plugin dependencies to other dependencies
	 */
	class PluginDependsOnRule extends Rule {
		@Override
		protected void begin() throws Exception {
			super.begin();

			AbstractPluginDescriptor.Builder pluginDescriptorBuilder = (AbstractPluginDescriptor.Builder) peek();
			String id = getString("id", null);
			boolean optional = getBoolean(OPTIONAL_ATTR, false);

			// A non-empty id selects a single dependency; otherwise every dependency of a
			// namespace is added.
			if (StringUtilities.isNotEmpty(id)) {
				try {
					Dependency dependency = dependencyManager.getDependencyRegistry().getDependency(id);
					pluginDescriptorBuilder.addDependency(dependency);
				} catch (DependencyNotFoundException e) {
					// A missing dependency aborts parsing only when it is not optional; an
					// optional one is just logged.
					if (!optional) {
                        throw e;
					}

                    LOGGER.debug("Plugin '%s' depend on a missing dependency '%s' but it's not required", pluginDescriptorBuilder.title(), id);
                }
            } else {
				String namespace = getRequiredString(NAMESPACE_ATTR);
				// The name may be null, which is passed on to the namespace lookup unchanged.
				String name = getString(NAME_ATTR, null);
				try {
					Collection<Dependency> dependencies = dependencyManager.getDependencyRegistry().getDependenciesByNamespace(
							namespace, name);
					for (Dependency dependency : dependencies) {
						pluginDescriptorBuilder.addDependency(dependency);
					}
				} catch (DependencyNotFoundException e) {
					// A namespace with no dependencies is only logged, whatever the optional
					// attribute says.
					LOGGER.debug("Plugin '%s' depends on namespace '%s' which has no dependencies", pluginDescriptorBuilder.title(), namespace);
				}
			}
		}
	}

	/**
	 * Gives the XML spelling of a constant, e.g. GREATER_OR_EQUAL becomes "greater-or-equal".
	 */
	private String matchAsString(PluginPrerequisite.Match match) {
		String asString = match.name().toLowerCase();
		asString = asString.replace('_', '-');
		return asString;
	}

	/**
	 * Inverse of matchAsString: "greater-or-equal" becomes GREATER_OR_EQUAL. An empty value falls
	 * back to COMPATIBLE, and an unknown name raises InitializationException.
	 */
	private PluginPrerequisite.Match matchFromString(String value) {
		if (StringUtilities.isEmpty(value)) {
			return PluginPrerequisite.Match.COMPATIBLE;
		}

		String match = value.toUpperCase(Locale.ROOT);
		match = match.replace('-', '_');
		try {
			return PluginPrerequisite.Match.valueOf(match);
		} catch (IllegalArgumentException e) {
			throw new InitializationException("Unknowed match name " + value);
		}
	}

	static class PluginDescriptorImpl extends AbstractPluginDescriptor {
		static class Builder extends AbstractPluginDescriptor.Builder {
			/**
			 * Overrides the factory so that builders used by these rules produce
			 * PluginDescriptorImpl instances.
			 */
			@Override
			protected DependencyDescriptionImpl createDependencyDescription() {
				return new PluginDescriptorImpl();
			}
		}
	}
}
