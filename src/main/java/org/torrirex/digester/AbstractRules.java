package org.torrirex.digester;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.StringUtilities;

/**
 * This class is base for all the Rules implementations
 */
public abstract class AbstractRules implements Rules {

	private static Logger LOGGER = LoggerFactory.getLogger(AbstractRules.class);

	/// the list of rules in this collection
	private List<RuleWrapper> rules = CollectionUtilities.newList();

	/**
	 * Each rule is stored twice: by namespace URI for match, and in registration order in rules
	 * for getRules.
	 */
	private List<RuleWrapper> rulesWithoutNamespaceURI = CollectionUtilities.newList();
	private Map<String, List<RuleWrapper>> rulesByNamespaceURI = new HashMap<String, List<RuleWrapper>>();

	private DigesterImpl digester;

	@Override
	public Digester getDigester() {
		return digester;
	}

	protected void setDigester(DigesterImpl digester) {
		this.digester = digester;
	}

	/**
	 * Add a new <code>Rule</code> instance to the set.
	 *
	 * @param pattern pattern to match
	 * @param rule new rule instance
	 */
	@Override
	public void addRule(String pattern, Rule rule) {
		// A rule without its own namespace takes the digester's. setDigester must run first, or
		// the call on a null digester throws a NullPointerException.
		String namespaceURI = rule.getNamespaceURI();
		if (namespaceURI == null) {
			namespaceURI = digester.getNamespaceURI();
		}
		rule.setNamespaceURI(namespaceURI);
		rule.setDigester(digester);

		RuleWrapper wrapper = createRule(pattern, rule);

		// A rule still without a namespace goes to the no-namespace list, which match uses for a
		// null or empty URI.
		if (namespaceURI != null) {
			List<RuleWrapper> rules = rulesByNamespaceURI.get(namespaceURI);
			if (rules == null) {
				rules = CollectionUtilities.newList();
				rulesByNamespaceURI.put(namespaceURI, rules);
			}
			rules.add(wrapper);
		} else {
			rulesWithoutNamespaceURI.add(wrapper);
		}
		this.rules.add(wrapper);

		LOGGER.debug("Rule was added '%s'", wrapper.toString());
	}

	/**
	 * Return a List of all registered <code>Rule</code> instances.
	 *
	 * @return return the rules
	 */
	@Override
	public Collection<Rule> getRules() {
		// Builds a new list, so changes made by callers do not reach the registered rules.
		List<Rule> newRules = CollectionUtilities.newList();

		for (RuleWrapper rule : rules) {
			newRules.add(rule.getRule());
		}

		return newRules;
	}

	protected abstract RuleWrapper createRule(String pattern, Rule rule);

	/**
	 * Return a List of Rule instances for the specified pattern that have been registered in this Rules instance. If there are no matching Rule instances,
	 * a zero-length List is returned.
	 *
	 * @param namespaceURI Namespace URI for which to select matching rules, or <code>null</code>/empty to select rules registered without a namespace URI
	 * @param pattern Pattern to be matched
	 */
	@Override
	public List<Rule> match(String namespaceURI, String pattern) {

		// Only rules registered under exactly this namespace are tried. No-namespace rules are not
		// used for a namespaced element.
		List<RuleWrapper> rules = getRules(namespaceURI);
		List<Rule> result = CollectionUtilities.newList();

		for (RuleWrapper wrapper : rules) {
			Pattern regexPattern = wrapper.getRegex();
			// Without a regex the pattern must be equal to the path; with one, the regex must
			// match the whole path. Results keep registration order.
			if (regexPattern == null) {
				if (pattern.equals(wrapper.getPattern())) {
					result.add(wrapper.getRule());
				}
			} else {
				if (regexPattern.matcher(pattern).matches()) {
					result.add(wrapper.getRule());
				}
			}
		}

		return result;
	}

	private List<RuleWrapper> getRules(String namespaceURI) {
		if (StringUtilities.isEmpty(namespaceURI)) {
			return rulesWithoutNamespaceURI;
		} else {
			List<RuleWrapper> rules = rulesByNamespaceURI.get(namespaceURI);
			if (rules == null) {
				// An unknown namespace gives an empty immutable list, which match only reads.
				return Collections.emptyList();
			}

			return rules;
		}
	}

	/**
	 * Pairs a rule with its pattern and, for regex rules, the compiled regex. The regex is null
	 * for exact patterns.
	 */
	class RuleWrapper {
		private String pattern;
		private Rule rule;
		private Pattern regex;

		RuleWrapper(String pattern, Rule rule) {
			this.pattern = pattern;
			this.rule = rule;
		}

		RuleWrapper(String pattern, Rule rule, Pattern regex) {
			this.pattern = pattern;
			this.rule = rule;
			this.regex = regex;
		}

		public String getPattern() {
			return pattern;
		}

		public Rule getRule() {
			return rule;
		}

		public Pattern getRegex() {
			return regex;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("RuleWrapper");
			sb.append("{pattern='").append(pattern).append('\'');
			sb.append(", rule=").append(rule);
			sb.append(", regex=").append(regex);
			sb.append('}');
			return sb.toString();
		}
	}
}
