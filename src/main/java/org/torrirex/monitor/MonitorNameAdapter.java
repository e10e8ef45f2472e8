package org.torrirex.monitor;

/**
 * Defines a monitor name adapter.
 * <p/>
 * The main use of the monitor name adapter is to translate a monitor name to a
 * different one, this gives the possibility to use specific short names in the
 * monitor code and better long names when the service shows the monitor.
 */
public interface MonitorNameAdapter {

    /**
     * @return the monitor group on which this monitor name adapter acts.
     */
    String getGroupId();

    /**
     * Converts the monitor name into one that will be displayed in the user
     * interface.
     *
     * @param name the monitor name to convert.
     * @return the converted monitor name.
     */
    String convert(String name);

}
