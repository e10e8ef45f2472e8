/*
 * Keeps source-to-target name pairs in a HashMap and answers proxyName from it, so a name never
 * added gives null.
 */
package org.torrirex.parameter;

import java.util.HashMap;
import java.util.Map;

import org.torrirex.utilities.ArgumentUtilities;

public class HashMapParametersNameProxy implements ParametersNameProxy {

    private Map<String, String> mapping = new HashMap<String, String>();

    /**
     * Adding the same source name again replaces its earlier target, since HashMap.put overwrites.
     */
    public void addNameMapping(String sourceName, String targetName) {
        ArgumentUtilities.validateIfNotNull(sourceName, "sourceName");
        ArgumentUtilities.validateIfNotNull(targetName, "targetName");
        this.mapping.put(sourceName, targetName);
    }

    public String proxyName(String name) {
        return mapping.get(name);
    }

}
