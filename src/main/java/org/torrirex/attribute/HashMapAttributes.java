/*
 * Hash-map-backed attribute set whose constructors pass straight to HashMapParameters, which
 * handles thread safety and the initial values from a map, stream or other Parameters.
 */
package org.torrirex.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.torrirex.parameter.HashMapParameters;
import org.torrirex.parameter.Parameters;

@SuppressWarnings("unused")
public class HashMapAttributes extends HashMapParameters implements Attributes
{
	public HashMapAttributes(boolean threadSafe)
	{
		super(threadSafe);
	}

	public HashMapAttributes(boolean threadSafe, Map<String, String> values)
	{
		super(threadSafe, values);
	}

	public HashMapAttributes(boolean threadSafe, InputStream is) throws IOException
	{
		super(threadSafe, is);
	}

	public HashMapAttributes(boolean threadSafe, Parameters parameters)
	{
		super(threadSafe, parameters);
	}
}
