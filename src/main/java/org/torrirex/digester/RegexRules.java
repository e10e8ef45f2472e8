/*
 * Registers each rule under a compiled regular expression: createRule uses the pattern text both
 * as the kept original and as the regex, so invalid syntax throws PatternSyntaxException at
 * registration.
 */
package org.torrirex.digester;

import java.util.regex.Pattern;

/**
 * <p>
 * Rules based on regex patterns.
 * </p>
 * 
 */
class RegexRules extends AbstractRules {

	protected RuleWrapper createRegexpRule(final String origPattern, String pattern, final Rule rule) {
		Pattern regexPattern = Pattern.compile(pattern);

		return new RuleWrapper(origPattern, rule, regexPattern);
	}

	@Override
	protected RuleWrapper createRule(String pattern, Rule rule) {
		return createRegexpRule(pattern, pattern, rule);
	}

}
