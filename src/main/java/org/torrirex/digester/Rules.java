package org.torrirex.digester;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * A collection of rules, each registered against a pattern.
 * </p>
 * 
 */
public interface Rules {

	/**
	 * Return the corresponding digester for the specified rules.
	 * 
	 * @return the digester
	 */
	public Digester getDigester();


	/**
	 * Registers a rule for a nested digester pattern.
	 * 
	 * @param pattern the nested pattern to be matched.
	 * @param rule the rule to apply for the pattern.
	 */
	public void addRule(String pattern, Rule rule);


	/**
	 * Finds all rules that have been registered as matching the pattern provided.
	 * 
	 * @param namespaceURI the namespace URI being matched on (if rules are namespace aware)
	 * @param pattern the nested pattern to be matched
	 * @return the rules for given pattern
	 */
	public List<Rule> match(String namespaceURI, String pattern);


	/**
	 * Gets all of the rules registered.
	 * 
	 * @return all registered rules
	 */
	public Collection<Rule> getRules();

}
