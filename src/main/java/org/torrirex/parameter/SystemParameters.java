/*
 * Backs Parameters with the JVM's system properties, reading and writing the live Properties
 * object returned by System.getProperties(). Removal goes through System.clearProperty, and clear
 * does nothing, so the system properties can't be wiped in one call.
 */
package org.torrirex.parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

class SystemParameters extends AbstractParameters {

    private final Properties properties;

    public SystemParameters() {
        super();
        this.properties = System.getProperties();
    }

    public boolean containsName(String name) {
        return properties.containsKey(name);
    }

    public boolean isEmpty() {
        // Always reports false, without checking the properties.
        return false;
    }

    protected void doClear() {
        // no-op
    }

    public int size() {
        return properties.size();
    }

    protected String doRemove(String key) {
        return System.clearProperty(key);
    }

    protected String doGetString(String name) {
        return properties.getProperty(name);
    }

    protected Parameters doSetString(String name, String value) {
        properties.setProperty(name, value);
        return this;
    }

    public Collection<String> getNames() {
        Set<Object> keys = properties.keySet();
        ArrayList<String> names = new ArrayList<String>(keys.size());
        for (Object key : keys) {
            // Null keys are skipped, and other keys are converted with toString.
            if (key != null) {
                names.add(key.toString());
            }
        }
        return names;
    }
}
