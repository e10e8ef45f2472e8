/*
 * Adds the PersistableAttributes type to FilePersistableHashMapParameters, which supplies all
 * behaviour; threadSafe, file and autosave are passed through unchanged.
 */
package org.torrirex.attribute;

import java.io.File;

import org.torrirex.parameter.FilePersistableHashMapParameters;

@SuppressWarnings("unused")
public class FilePersistableHashMapAttributes extends FilePersistableHashMapParameters implements PersistableAttributes
{
	public FilePersistableHashMapAttributes(boolean threadSafe, File file)
	{
		super(threadSafe, file);
	}

	public FilePersistableHashMapAttributes(boolean threadSafe, File file, boolean autosave)
	{
		super(threadSafe, file, autosave);
	}
}
