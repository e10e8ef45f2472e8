/*
 * Exposes the process environment variables as parameters named with the prefix env. followed by
 * the variable name. Reads strip the prefix and look the variable up. Writes and clear are
 * ignored, and remove only reports the current value.
 */
package org.torrirex.parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

class EnvironmentParameters extends AbstractParameters {

    private static final String PREFIX = "env.";
    private static final int PREFIX_LENGTH = PREFIX.length();
    
    /**
     * The unmodifiable map returned by System.getenv(), read once for each instance.
     */
    private Map<String, String> env = System.getenv();

    @Override
    public boolean containsName(String name) {
        // env.HOME maps to HOME; a name without the prefix, such as HOME, is never contained.
        name = this.getRealKey(name);
        if (name == null) {
            return false;
        }
        return this.env.containsKey(name);
    }

    private String getRealKey(String name) {
        if (name.startsWith(PREFIX)) {
            return name.substring(PREFIX_LENGTH);
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void doClear() {
    }

    @Override
    public int size() {
        // Counts every variable, matching one prefixed name per variable from getNames().
        return this.env.size();
    }

    @Override
    protected String doRemove(String key) {
        // Nothing is deleted from the environment; the current value is returned, so the caller
        // still fires a REMOVED event with it.
        return this.doGetString(key);
    }

    @Override
    protected String doGetString(String name) {
        name = this.getRealKey(name);
        if (name == null) {
            return null;
        }
        return this.env.get(name);
    }

    @Override
    protected Parameters doSetString(String name, String value) {
        // Writes are dropped; the value is not stored anywhere.
        return this;
    }

    @Override
    public Collection<String> getNames() {
        Set<String> keys = this.env.keySet();
        ArrayList<String> names = new ArrayList<String>(keys.size());
        for (String key : keys) {
            if (key != null) {
                // Adds the prefix so each name maps back to its variable through getRealKey.
                names.add(PREFIX + key.toString());
            }
        }
        return names;
    }
}
