/*
 * Turns an element into a named parameter handed to the subclass at end: begin captures the name,
 * add flag and optional value attribute, body falls back to the element text when no value
 * attribute was given, and end calls addParameter when add is true, otherwise setParameter.
 */
package org.torrirex.digester.rule;

import org.torrirex.digester.Rule;
import org.torrirex.utilities.xml.XMLUtilities;

/**
 * This rule class stores in the "parametrizable" entity on the top of the stack
 * a parameter with its name and value. 
 *
 */
public abstract class AbstractParameterRule extends Rule {
   private static String ADD_ATTR = "add";

	private String name;
	private String value;
	private boolean add;
	private boolean trim = true;
	
	protected final boolean isTrim() {
		return trim;
	}
	
	protected final void setTrim(boolean trim) {
		this.trim = trim;
	}
	
	protected abstract void setParameter(String name, String value);
	protected abstract void addParameter(String name, String value);
	
	@Override
	protected void begin() throws Exception {
		super.begin();

		name = getRequiredString(RuleConstants.NAME_ATTR);
		add = getBoolean(ADD_ATTR, false);
		value = getString(RuleConstants.VALUE_ATTR, null);
	}

	@Override
   protected void body() throws Exception {
		super.body();
		
		// A value attribute takes precedence; only when it was absent is the body text used,
		// passed through XMLUtilities.removeWhiteSpaces unless trimming was turned off.
		if (value == null) {
			String parameterValue;
			
			if (isTrim()) {
				parameterValue = XMLUtilities.removeWhiteSpaces(getText());
			}
			else {
				parameterValue = getText();
			}
			
			value = parameterValue;
		}
	}
	
	@Override
	protected void end() throws Exception {
      if (add) {
			addParameter(name, value);
		}
		else {
			setParameter(name, value);
		}

		super.end();
	}

}
