package org.torrirex.service;

import java.io.InputStream;
import java.util.Collection;

import org.torrirex.ApplicationContext;
import org.torrirex.digester.RuleSet;

/**
 * Abstract service looked up by ID. A concrete subclass supplies the rule set registry and
 * descriptor loading.
 */
public abstract class RuleSetService extends AbstractService {

	public static final String ID = "RuleSetService";

	/**
	 * The cast fails if the service registered under ID is not a RuleSetService.
	 */
	public static RuleSetService getInstance() {
		return (RuleSetService) ApplicationContext.getApplication().getService(ID);
	}

	/**
	 * The service id
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Returns the abstract type rather than the runtime class, so class lookups resolve to any
	 * registered subclass.
	 */
	@Override
	public Class<? extends Service> getServiceClass() {
		return RuleSetService.class;
	}

	/**
	 * Register a new {@link RuleSet} with the service
	 * @param ruleSet
	 * @param nsPrefix
	 * @param nsUri
	 */
	public abstract void registerRuleSet(RuleSet ruleSet, String nsPrefix, String nsUri);

	/**
	 * Get the {@link RuleSet} instances registered
	 * @return collection
	 */
	public abstract Collection<RuleSet> getRuleSets();

	/**
	 * Load a new descriptor
	 * @param descriptorName
	 */
	public abstract void loadDescriptor(String descriptorName);

	/**
	 * Load a new descriptor
	 * @param stream
	 */
	public abstract void loadDescriptor(InputStream stream);

}
