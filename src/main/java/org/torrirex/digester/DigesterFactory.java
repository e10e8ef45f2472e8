/*
 * Static factory: newDigester wraps fresh wildcard-aware DefaultRules, and newRegexRules returns
 * plain RegexRules instead.
 */
package org.torrirex.digester;

public final class DigesterFactory {
	public static Digester newDigester() {
		return new DigesterImpl(newRules());
	}

	public static Rules newRules() {
		return new DefaultRules();
	}

	public static Rules newRegexRules() {
		return new RegexRules();
	}
}
