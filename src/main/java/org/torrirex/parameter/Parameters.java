package org.torrirex.parameter;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

/**
 * Interface for containing parameterized configuration objects that can be
 * queried for mapped values using a String as input.
 */
public interface Parameters {

    /**
     * In HashMapParameters this is true for a name stored with a null value, and getString then
     * returns null.
     */
    public boolean containsName(String key);

    public int size();

    public boolean isEmpty();

    public boolean isReadOnly();

    public void clear();

    /**
     * HashMapParameters returns the value removed, or null when the name was absent.
     */
    public String remove(String key);

    /*
     * Getters
     */

    public String getString(String key);

    /**
     * A convenience accessor method that returns the value for the requested
     * property key, or a default value if the property is not present.
     * 
     * @param key
     *            The key of the property whose value is to be retrieved.
     * @param defaultValue
     *            The value to be returned if the parameters instance does not
     *            contain the requested key.
     * 
     * @return The value for the requested key
     */
    public String getString(String key, String defaultValue);

    public String[] getStrings(String key);

    public String[] getStrings(String key, String[] defaultValues);

    public boolean getBoolean(String key, boolean defaultValue);

    public int getInteger(String key, int defaultValue);

    public long getLong(String key, long defaultValue);

    public float getFloat(String key, float defaultValue);

    public double getDouble(String key, double defaultValue);

    public Color getColor(String name, Color defaultValue);

    public Date getDate(String name, Date defaultValue);

    public Date getTime(String name, Date defaultValue);

    public Date getDateTime(String name, Date defaultValue);

    public File getFile(String name, File defaultValue);

    /*
     * Setters
     */

    public Parameters addString(String name, String value);

    /**
     * Setters return a Parameters so calls can be chained. In HashMapParameters and
     * ParametersProxy, doSetString returns the receiver.
     */
    public Parameters setString(String name, String value);

    public Parameters setStrings(String name, String[] value);

    public Parameters setBoolean(String name, boolean value);

    public Parameters setInteger(String name, int value);

    public Parameters setLong(String name, long value);

    public Parameters setFloat(String name, float value);

    public Parameters setDouble(String name, double value);

    public Parameters setColor(String name, Color value);

    public Parameters setDate(String name, Date value);

    public Parameters setTime(String name, Date value);

    public Parameters setDateTime(String name, Date value);

    public Parameters setFile(String name, File value);

    public Parameters subset(String name);

    /*
     * Collections operations
     */

    public Collection<String> getNames();

    public Collection<String> getValues();

    public Collection<String> getNamesWithPrefix(String prefix);

    public Transaction newTransaction();

    public boolean isContainedIn(Parameters parameters);

    public void copyTo(Parameters parameters);

    public void copyTo(Parametrizable object);

    /**
     * proxy maps each source name to a target name. HashMapParametersNameProxy answers null for
     * unmapped names.
     */
    public void copyTo(Parameters parameters, ParametersNameProxy proxy);

    public void append(Parameters parameters);

    /*
     * Memento operations
     */

    public void load(InputStream inputStream) throws IOException;

    public void loadAsXML(InputStream inputStream) throws IOException;

    public void save(OutputStream outputStream) throws IOException;

    public void saveAsXML(OutputStream outputStream) throws IOException;

    /**
     * Listeners receive ParametersChangedEvent instances typed LOADED, SAVED, CHANGED, REMOVED or
     * CLEARED.
     */
    public void addParametersChangedListener(
            ParametersChangedListener changeListener);

    public void removeParametersChangedListener(
            ParametersChangedListener changeListener);

}
