package org.torrirex.digester;

import org.torrirex.utilities.StringUtilities;

/**
 * This class is implementation of Rules that find rules by exact pattern or by wildcard pattern converted to a regular expression
 */
class DefaultRules extends RegexRules {

	@Override
	protected RuleWrapper createRule(String pattern, Rule rule) {
		// Any wildcard character turns the whole pattern into a regex rule. Patterns without one
		// match only by exact equality.
		for (String regexPattern : StringUtilities.WILDCARD_CHARACTERS) {
			if (pattern.contains(regexPattern)) {
				String regExpPattern = StringUtilities.wildcardToRegEx(pattern);
				return super.createRegexpRule(pattern, regExpPattern, rule);
			}
		}
		return new RuleWrapper(pattern, rule);
	}
}
