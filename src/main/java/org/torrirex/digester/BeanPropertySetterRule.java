package org.torrirex.digester;

import org.torrirex.bean.BeanUtilities;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;
import org.torrirex.utilities.xml.XMLUtilities;

/**
 * Rule implementation that sets an individual property on the object at the top of the stack, based on an attribute with the specified name or on the
 * element's body text.
 */
public final class BeanPropertySetterRule extends Rule {

	private static Logger LOGGER = LoggerFactory.getLogger(BeanPropertySetterRule.class);

	/**
	 * The name of the property to set.
	 */
	protected String propertyName = null;
	/**
	 * The name of the attribute to get our new property value from, if any.
	 */
	protected String attributeName = null;
	/**
	 * When true, the required getters are used in place of the optional ones.
	 */
	private boolean required;

	/**
	 * With no attribute name, the property is set from the element's body text.
	 */
	public BeanPropertySetterRule(String propertyName, boolean required) {
		this(propertyName, null, required);
	}

	/**
	 * Construct a new instance of this Rule.
	 *
	 * @param propertyName Name of the property to be set
	 * @param attributeName Name of the attribute whose value is used to set the property of the object at the top of the stack, if any.
	 * @param required whether the value must be present
	 */
	public BeanPropertySetterRule(String propertyName, String attributeName, boolean required) {
		ArgumentUtilities.validateIfNotNull(propertyName, "propertyName");
		this.propertyName = propertyName;
		this.attributeName = attributeName;
		this.required = required;
	}

	@Override
	public void begin() throws Exception {
		// With an attribute name, the property is set here from the attribute and end does
		// nothing. In body-text mode it is the other way round.
		boolean isValueFromAttribute = StringUtilities.isNotEmpty(attributeName);
		if (!isValueFromAttribute) {
			return;
		}
		// The target is the object on top of the digester stack when the element starts.
		Object top = getDigester().peek();

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(
					"[BeanPropertySetterRule]{%s} Set '%s' property '%s' with attribute '%s'='%s'",
					getDigesterImpl().getMatch(),
					top.getClass().getName(),
					propertyName,
					attributeName,
					getString(attributeName, null)
			);
		}
		String text;
		if (required) {
			text = getRequiredString(attributeName);
		} else {
			// An optional attribute that is absent sets the property to null.
			text = getString(attributeName, null);
		}

		BeanUtilities.setProperty(top, propertyName, text);
	}

	@Override
	public void end() throws Exception {
		// Body text is complete only when the element ends, so text mode waits until then.
		boolean isValueFromAttribute = StringUtilities.isNotEmpty(attributeName);
		if (isValueFromAttribute) {
			return;
		}
		Object top = getDigester().peek();

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(
					"[BeanPropertySetterRule]{%s} Set '%s' property '%s' with text '%s'",
					getDigesterImpl().getMatch(),
					top.getClass().getName(),
					propertyName,
					getText()
			);
		}

		String text;
		if (required) {
			text = getRequiredText();
		} else {
			text = getText();
		}

		// Body text is trimmed like a parameter's, so pretty-printed values convert.
		BeanUtilities.setProperty(top, propertyName, XMLUtilities.removeWhiteSpaces(text));
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BeanPropertySetterRule");
		sb.append("{propertyName='").append(propertyName).append('\'');
		sb.append(", attributeName='").append(attributeName).append('\'');
		sb.append(", required=").append(required);
		sb.append('}');
		return sb.toString();
	}
}
