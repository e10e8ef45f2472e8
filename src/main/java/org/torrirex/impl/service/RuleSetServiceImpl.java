/*
 * Keeps the rule sets that map descriptor XML elements to actions, and builds a namespace-aware
 * digester from them to parse plugin descriptors. The constructor registers the plugin rule set,
 * whose rules define class aliases, resource locator types, composite resource locators, statistic
 * groups and statistics. While registered, the service listens for application events;
 * PLUGINS_INITIALIZED parses every plugin manifest plus an optional extra descriptor named in the
 * configuration. Each digester is built fresh from the current mappings, so rule sets registered
 * later apply to the next parse. Rules share the digester stack: group and locator rules push,
 * nested rules peek.
 */
package org.torrirex.impl.service;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.torrirex.ApplicationEvent;
import org.torrirex.ApplicationEventListener;
import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterFactory;
import org.torrirex.digester.Rule;
import org.torrirex.digester.RuleSet;
import org.torrirex.exception.ExceptionUtilities;
import org.torrirex.exception.InitializationException;
import org.torrirex.impl.AbstractApplication;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.monitor.MonitorException;
import org.torrirex.monitor.MonitorService;
import org.torrirex.monitor.StatisticDataCollector;
import org.torrirex.monitor.StatisticGroup;
import org.torrirex.monitor.StatisticGroupDataCollector;
import org.torrirex.monitor.StatisticType;
import org.torrirex.plugin.AbstractPluginManager;
import org.torrirex.plugin.PluginClassLoader;
import org.torrirex.resource.CompositeResourceLocator;
import org.torrirex.resource.Resource;
import org.torrirex.resource.ResourceException;
import org.torrirex.resource.ResourceLocator;
import org.torrirex.resource.ResourceService;
import org.torrirex.resource.ResourceUtilities;
import org.torrirex.service.RuleSetService;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;
import org.torrirex.utilities.xml.XMLUtilities;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * RuleSetService implementation
 */
public class RuleSetServiceImpl extends RuleSetService implements ApplicationEventListener {
	/**
	 * Logger
	 */
	protected final static Logger LOGGER = LoggerFactory.getLogger(RuleSetServiceImpl.class);
	/**
	 * Namespace for plugin definitions
	 */
	private final static String PLUGIN_NAMESPACE_URI = "http://www.torrirex.org/xsd/aurora/0.9/plugin";
	/**
	 * XSD path
	 */
	private final static String XSD_FOLDER = "xsd/";
	/**
	 * Statistic collector xml attribute
	 */
	private static final String COLLECTOR_ATTR = "collector";
	/**
	 * Statistic resolution xml attribute
	 */
	private static final String RESOLUTION_ATTR = "resolution";
	/**
	 * Rule set mappings
	 */
	private List<RuleSetMapping> ruleSetMappings = CollectionUtilities.newConcurrentList();
	/**
	 * Application instance
	 */
	private AbstractApplication application;

	/**
	 * Constructor
	 */
	public RuleSetServiceImpl(AbstractApplication application) {
		// The plugin rule set goes in first, so every digester carries it.
		this.application = application;
		registerRuleSet(new PluginRuleSets(), PLUGIN_NAMESPACE_URI, "plugin.xsd");
	}

	/**
	 * The listener is added while this service is registered, so PLUGINS_INITIALIZED triggers
	 * loadDescriptors, and removed when a later start registers a new instance.
	 */
	@Override
	protected void register() {
		application.addApplicationEventListener(this);
	}

	@Override
	protected void unregister() {
		application.removeApplicationEventListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void registerRuleSet(RuleSet ruleSet, String namespaceURI, String schemaResourceName) {
		// The stored schema value is a class-loader URI under xsd/; for example, "plugin.xsd" is
		// looked up as "xsd/plugin.xsd". The digester matches the rule set's rules in the
		// namespace it is registered for.
		ruleSet.setNamespaceURI(namespaceURI);
		ruleSetMappings.add(new RuleSetMapping(ruleSet, namespaceURI,
				ResourceUtilities.getClassLoaderResourceURI(XSD_FOLDER + schemaResourceName)));
	}

	/**
	 * Only PLUGINS_INITIALIZED is acted on; other event types fall through the switch and are
	 * ignored.
	 */
	public void handleEvent(ApplicationEvent event) {
		switch (event.getType()) {
		case PLUGINS_INITIALIZED:
			loadDescriptors();
			break;
		}
	}

	@Override
	public Collection<RuleSet> getRuleSets() {
		// Builds a new list in registration order, so the plugin rule set from the constructor
		// comes first and callers can't change the mappings through the returned list.
		List<RuleSet> ruleSets = new ArrayList<RuleSet>();
		for (RuleSetMapping ruleSetMapping : ruleSetMappings) {
			ruleSets.add(ruleSetMapping.getRuleSet());
		}
		return ruleSets;
	}

	/**
	 * Initialize digester.
	 * 
	 * @return digester
	 */
	private Digester newDigester() {
		LOGGER.debug("Initialize digester");

		Digester digester = DigesterFactory.newDigester();
		// Namespace awareness is needed because each rule set matches only elements in the
		// namespace URI it was registered with.
		digester.setNamespaceAware(true);

		// The handler throws on errors, fatal errors and warnings alike, so any parse problem
		// aborts the current parse.
		digester.setErrorHandler(new ErrorHandlerImpl());

		// add rule sets
		for (RuleSet ruleSet : getRuleSets()) {
			LOGGER.debug("  - add rule set : " + ruleSet.getClass());
			digester.addRuleSet(ruleSet);
		}

		return digester;
	}

	/**
	 * Load plug-in descriptors.
	 */
	private void loadDescriptors() {
		// One digester serves every manifest in this pass.
		Digester digester = newDigester();

		LOGGER.info("Load plugin descriptors(XSD validation disabled at runtime)");

		try {
			// The cast requires the application's plugin manager to be an AbstractPluginManager,
			// whose manifest resources pair each descriptor with its plugin's class loader.
			AbstractPluginManager pluginManager = (AbstractPluginManager) application.getPluginManager();
			Collection<AbstractPluginManager.PluginManifestResource> pluginManifestResources = pluginManager
					.getPluginManifestResources();

			// Load extra resource
			if (application.getConfiguration().containsName("aurora.descriptor.resource")) {
				// The configuration value is a resource name resolved through the resource
				// service; the extra descriptor is appended to the manifest collection and parsed
				// with the first plugin's class loader.
				String extraPluginDescriptor = application.getConfiguration().getString(
						"aurora.descriptor.resource");
				Resource resource = application.getResourceService().resolve(extraPluginDescriptor);
				// With no plugin class loaders, next() throws NoSuchElementException, which the
				// outer catch logs, ending the whole pass.
				PluginClassLoader firstPluginClassLoader = pluginManager.getPluginClassLoaders()
						.iterator().next();
				if (resource.exists()) {
					pluginManifestResources.add(new AbstractPluginManager.PluginManifestResource(firstPluginClassLoader,
							resource));
				} else {
					// A missing extra descriptor is only logged; the plugin manifests still load.
					LOGGER.error("Plugin descriptor not found : " + resource.getURI());
				}
			}

			for (AbstractPluginManager.PluginManifestResource pluginManifestResource : pluginManifestResources) {
				// Failures are caught per manifest, so one bad descriptor is logged and the rest
				// still load.
				try {
					LOGGER.info("Load plugin descriptor " + pluginManifestResource.getResource().getURI());
					if (LOGGER.isDebugEnabled()) {
						// In debug mode the raw descriptor is written to the log from its own
						// stream, and parse opens a second stream.
						LOGGER.getAppender().append(pluginManifestResource.getResource().getInputStream());
					}
					// Set before parsing so that the rules' ClassUtilities lookups of named
					// classes use the loader of the plugin that owns this manifest.
					ClassUtilities.setClassLoader(pluginManifestResource.getPluginClassLoader().getClassLoader());
					digester.parse(pluginManifestResource.getResource().getInputStream());
				} catch (Exception exception) {
					// The log names the plugin by its descriptor title and keeps the exception as
					// cause.
					LOGGER.error(
							"Cannot load application descriptor : "
									+ pluginManifestResource.getResource().getURI()
									+ " for plugin "
									+ pluginManifestResource.getPluginClassLoader().getPlugin().getPluginDescriptor()
											.getTitle() + ", reason : " + exception.getMessage(), exception);
				}
			}
		} catch (Throwable e) {
			// Anything outside the per-manifest handling, such as a failed cast of the plugin
			// manager or a failed resolve of the extra descriptor, is logged and not rethrown.
			LOGGER.error("Error in processing application descriptors", e);
		}
	}

	@Override
	public void loadDescriptor(String descriptorResource) {
		// Unlike the plugin pass, failures here propagate: a missing resource raises
		// ResourceException, which is wrapped in InitializationException like any parse error.
		Digester digester = newDigester();
		try {
			Resource resource = application.getResourceService().resolve(descriptorResource);
			if (resource.exists()) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Load descriptor " + resource.getURI());
					LOGGER.getAppender().append(resource.getInputStream());
				}
				digester.parse(resource.getInputStream());
			} else {
				throw new ResourceException("Resource " + resource.getURI() + " doesn't exists");
			}
		} catch (Exception e) {
			throw new InitializationException("Cannot load plugin descriptor : " + descriptorResource + ", reason : "
					+ ExceptionUtilities.extractMessage(null, e), e);
		}
	}

	@Override
	public void loadDescriptor(InputStream descriptorStream) {
		Digester digester = newDigester();

		try {
			// Parse problems, including warnings escalated by ErrorHandlerImpl, come back wrapped
			// in InitializationException.
			digester.parse(descriptorStream);
		} catch (Exception e) {
			throw new InitializationException("Cannot load plugin descriptor", e);
		}
	}

	/**
	 * Rules for the plugin namespace
	 */
	class PluginRuleSets extends RuleSet {
		/**
		 * Constructor
		 */
		public PluginRuleSets() {
			// Binds the rule set to the plugin namespace as soon as it is built.
			setNamespaceURI(PLUGIN_NAMESPACE_URI);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void addRules(Digester digester) {
			digester.addRule("*/class-alias", new ClassAliasRule());
			digester.addRule("*/resource-locator-type", new ResourceLocatorType());
			digester.addRule("*/resource-locator", new ResourceLocatorRule());
			digester.addRule("*/resource-locator-ref", new ResourceLocatorRefRule());
			digester.addRule("*/statistics-group", new StatisticGroupRule());
			digester.addRule("*/statistic", new StatisticRule());
		}
	}

	/**
	 * Fails on every parse problem, warnings included
	 */
	class ErrorHandlerImpl implements ErrorHandler {
		/**
		 * Returns exception message
		 */
		private String getExceptionText(SAXParseException exception) {
			// Every callback below builds its message the same way, labelled as a plugin
			// descriptor error.
			return XMLUtilities.getSAXExceptionMessage(exception, "Plugin Descriptor");
		}

		public void error(SAXParseException exception) throws SAXException {
			throw new InitializationException(getExceptionText(exception), exception);
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			throw new InitializationException(getExceptionText(exception), exception);
		}

		/**
		 * Warnings are escalated too, whereas a default SAX handler ignores them.
		 */
		public void warning(SAXParseException exception) throws SAXException {
			throw new InitializationException(getExceptionText(exception), exception);
		}
	}

	/**
	 * Registers a statistic group and keeps it on the stack for nested statistics
	 */
	class StatisticGroupRule extends Rule {
		@Override
		protected void begin() throws Exception {
			super.begin();

			// All four attributes are required; the collector class is instantiated by name and
			// must be a StatisticGroupDataCollector.
			String id = getRequiredString("id");
			StatisticType type = getStatisticType(getRequiredString("type"));
			StatisticGroupDataCollector collector = ClassUtilities.newInstance(getRequiredString(COLLECTOR_ATTR),
					StatisticGroupDataCollector.class);
			int resolution = (int) getRequiredDuration(RESOLUTION_ATTR);
			StatisticGroup group = MonitorService.getInstance().registerStatisticGroup(id, type, resolution, collector);
			// The registered group is pushed so nested statistic elements can peek at it; end pops
			// it, keeping the stack balanced for sibling elements.
			push(group);
		}

		@Override
		protected void end() throws Exception {
			pop();
			super.end();
		}

	}

	/**
	 * Without a collector the statistic belongs to the enclosing group,
	 * otherwise it is registered in the default group
	 */
	class StatisticRule extends Rule {
		@Override
		protected void begin() throws Exception {
			super.begin();

			String id = getRequiredString("id");
			String collectorClassName = getString(COLLECTOR_ATTR, null);
			if (StringUtilities.isEmpty(collectorClassName)) {
				// Without a collector, a statistics-group must be on top of the stack; the cast
				// fails if the element isn't nested in one.
				StatisticGroup group = (StatisticGroup) peek();
				group.getStatistic(id);
			} else {
				// Resolution and type are required only when a collector is given.
				int resolution = (int) getRequiredDuration(RESOLUTION_ATTR);
				StatisticType type = getStatisticType(getRequiredString("type"));
				StatisticDataCollector collector = ClassUtilities.newInstance(collectorClassName,
						StatisticDataCollector.class);
				// With a collector, the statistic goes into the "default" group even when nested
				// inside a statistics-group; the group is created on first use.
				try {
					// MonitorService signals a missing group with MonitorException; the group is
					// then created with this statistic's type and resolution and no collector.
					MonitorService.getInstance().getStatisticsGroup("default");
				} catch (MonitorException e) {
					MonitorService.getInstance().registerStatisticGroup("default", type, resolution, null);
				}
				MonitorService.getInstance().registerStatistic("default", id, type, resolution, collector);
			}
		}
	}

	/**
	 * Parse class alias mapping
	 * 
	 */
	static class ClassAliasRule extends Rule {
		@Override
		protected void begin() throws Exception {
			// Both attributes are required; the alias is registered through ClassUtilities for
			// later class lookups by name.
			String aliasName = getRequiredString("name");
			String className = getRequiredString("class");
			ClassUtilities.addClassAlias(aliasName, className);
		}
	}

	/**
	 * Pushes a composite locator, reusing the registered one when overriding
	 */
	static class ResourceLocatorRule extends Rule {
		@Override
		protected void begin() throws Exception {
			CompositeResourceLocator compositeLocator = null;
			String scheme = getRequiredString("scheme");
			// With override set, an existing composite locator for the scheme is reused so its
			// references accumulate; an unknown scheme (ResourceException) or a non-composite
			// locator leads to a new one.
			boolean overide = getBoolean("override", false);

			if (overide) {
				ResourceLocator locator = null;
				try {
					locator = ResourceService.getInstance().getResourceLocator(scheme);
					if (locator instanceof CompositeResourceLocator) {
						compositeLocator = (CompositeResourceLocator) locator;
					}
				} catch (ResourceException e) {
					compositeLocator = null;
				}
			}

			// A new composite is registered before being pushed, so it is usable even if no
			// references follow.
			if (compositeLocator == null) {
				compositeLocator = new CompositeResourceLocator(scheme);
				ResourceService.getInstance().registerLocator(compositeLocator);
			}
			push(compositeLocator);
		}

		@Override
		protected void end() throws Exception {
			// Pops the composite pushed in begin, so resource-locator-ref elements of a later
			// locator don't see it.
			pop();
		}
	}

	/**
	 * Adds a prefixed proxy of a registered locator to the enclosing composite locator
	 */
	static class ResourceLocatorRefRule extends Rule {
		@Override
		protected void begin() throws Exception {
			String type = getRequiredString("type");
			String prefix = getRequiredString("prefix");
			try {
				// The referenced type must already be registered, for example by an earlier
				// resource-locator-type element; getLocatorProxy wraps it with the prefix, and the
				// proxy joins the composite on top of the stack.
				ResourceLocator locator = ResourceService.getInstance().getResourceLocator(type);
				ResourceLocator proxy = ResourceService.getInstance().getLocatorProxy(locator, prefix);
				CompositeResourceLocator composite = (CompositeResourceLocator) peek();
				composite.addLocator(proxy);
				LOGGER.info("Add resource locator '" + proxy.getScheme() + "' with prefix '" + prefix + "' to '"
						+ composite.getScheme() + "'");
			} catch (ResourceException e) {
				// A missing locator type aborts the descriptor with InitializationException.
				throw new InitializationException("There is no locator registered for " + type);
			}
		}
	}

	/**
	 * Registers a ResourceLocator of a named class, preferring a public no-argument constructor
	 * and falling back to one taking the scheme string; classes that aren't ResourceLocators are
	 * only warned about, and an unknown class is only logged.
	 */
	public static class ResourceLocatorType extends Rule {
		@Override
		protected void begin() throws Exception {
			String scheme = getRequiredString("scheme");
			String className = getRequiredString("class");
			try {
				Class clazz = ClassUtilities.findClass(className);
				if (!ResourceLocator.class.isAssignableFrom(clazz)) {
					LOGGER.warn("Class " + clazz + " is not a super class of ResourceLocator");
				} else {
					ResourceLocator resourceLocator = null;
					Constructor constructor = null;
					try {
						// getConstructor finds only public constructors; a missing no-argument one
						// leaves constructor null.
						constructor = clazz.getConstructor();
					} catch (NoSuchMethodException e) {
						// falls back to the (String scheme) constructor
					}
					if (constructor != null) {
						resourceLocator = (ResourceLocator) clazz.newInstance();
					} else {
						// If no public String constructor exists either, getConstructor throws
						// NoSuchMethodException, which propagates out of begin.
						constructor = clazz.getConstructor(String.class);
						if (constructor != null) {
							resourceLocator = (ResourceLocator) constructor.newInstance(scheme);
						} else {
							throw new IllegalStateException("Cannot find an appropiate constructor for " + clazz);
						}
					}

					ResourceService.getInstance().registerLocator(resourceLocator);
				}
			} catch (ClassNotFoundException e) {
				LOGGER.error("No class was found for resource locator type '" + scheme + "' : " + className, e);
			}
		}
	}

	/**
	 * Maps the type attribute text to a StatisticType; for example "delta" gives DELTA, and any
	 * other value goes to ArgumentUtilities.illegalArgumentException.
	 */
	private static StatisticType getStatisticType(String value) {
		if ("absolute".equals(value)) {
			return StatisticType.ABSOLUTE;
		} else if ("delta".equals(value)) {
			return StatisticType.DELTA;
		} else if ("time-percentage".equals(value)) {
			return StatisticType.TIME_PERCENTAGE;
		} else {
			ArgumentUtilities.illegalArgumentException(value, "value", "Unknown value");
		}
		return null;
	}

	/**
	 * Holds rule sets
	 * 
	 */
	static class RuleSetMapping {
		/**
		 * The namespace and schema URI are stored with each rule set, but in this class only the
		 * rule set is read back, by getRuleSets.
		 */
		private RuleSet ruleSet;
		private String namespaceURI;
		/**
		 * Holds the class-loader URI built in registerRuleSet, not the bare file name.
		 */
		private String schemaResourceName;

		/**
		 * Constructor
		 * 
		 * @param ruleSet
		 *            RuleSet instance
		 * @param namespaceURI
		 *            Namespace URI
		 * @param schemaResourceName
		 *            XSD for namespace URI
		 */
		RuleSetMapping(RuleSet ruleSet, String namespaceURI, String schemaResourceName) {
			this.ruleSet = ruleSet;
			this.namespaceURI = namespaceURI;
			this.schemaResourceName = schemaResourceName;
		}

		/**
		 * Return RuleSet instance
		 * 
		 * @return RuleSet instance
		 */
		public RuleSet getRuleSet() {
			return ruleSet;
		}

		/**
		 * Returns namespace URI
		 * 
		 * @return namespace URI
		 */
		public String getNamespaceURI() {
			return namespaceURI;
		}

		/**
		 * Returns XSD resource name
		 * 
		 * @return XSD resource name
		 */
		public String getSchemaResourceName() {
			return schemaResourceName;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("RuleSetMapping");
			sb.append("{ruleSet=").append(ruleSet);
			sb.append(", namespaceURI='").append(namespaceURI).append('\'');
			sb.append(", schemaResourceName='").append(schemaResourceName).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}
}
