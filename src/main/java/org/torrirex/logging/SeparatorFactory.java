package org.torrirex.logging;

/**
 * Creates separator lines for the logs.
 */
public interface SeparatorFactory {

	/**
	 * Create a line separator.
	 * 
	 * @return the new separator.
	 */
	String newSeparator();

	/**
	 * Create a line separator with the given text.
	 * 
	 * @param text the text to write in the separator.
	 * @return the new separator text.
	 */
	String newSeparator(String text);
}
