package org.torrirex.parameter;

import java.io.IOException;

/**
 * Parameters object that can be persisted by loading and storing is contents to
 * a persistent source of some kind.
 */
public interface PersistableParameters extends Parameters {

    /**
     * Determines whether this parameters object should persist to disk after
     * value modifications.
     */
    public boolean isAutoSave();

    /**
     * Auto-save mutator. Setting this true will store the content of the
     * instance whenever value modifications are performed on the instance.
     * 
     * @param autosave
     *            is true, the contents will be persisted in every record
     *            modification in the instance.
     */
    public void setAutosave(boolean autosave);

    /**
     * Loads contents from the its contents from its file, as a Properties file.
     * 
     * @throws IOException
     *             if problems arise when reading the data
     * 
     * @see #loadAsXML()
     */
    public void load() throws IOException;

    /**
     * Loads contents from the its contents from its file, as an XML file.
     * 
     * @throws IOException
     *             if problems arise when reading the data
     * 
     * @see #load()
     */
    public void loadAsXML() throws IOException;

    /**
     * Stores the Parameters contents to the file associated with it, using the
     * Properties format.
     * 
     * @throws IOException
     *             if any problems arise during I/O operation.
     * 
     * @see #loadAsXML()
     */
    public void save() throws IOException;

    /**
     * Stores the Parameters contents to the file associated with it, using the
     * XML format.
     * 
     * @throws IOException
     *             if any problems arise during I/O operation.
     * 
     * @see #load()
     */
    public void saveAsXML() throws IOException;
}
