package org.torrirex.digester;

/**
 * <p>
 * Digester listener.
 * </p>
 * 
 */
public interface DigesterListener {

	/**
	 * Called when parsing begins.
	 * 
	 * @throws Exception
	 */
	public void beginParsing() throws Exception;


	/**
	 * Called when parsing ends.
	 * 
	 * @throws Exception
	 */
	public void endParsing() throws Exception;

}
