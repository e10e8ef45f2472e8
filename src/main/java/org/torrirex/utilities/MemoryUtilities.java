/*
 * Derives memory sizes from the JVM heap limit: parseMemorySize reads a percentage through
 * NumberUtilities.parsePercentage, so "25%" or "0.25" gives a quarter of maxMemory.
 */
package org.torrirex.utilities;

public class MemoryUtilities {

    public static long parseMemorySize(String value, long defaultValue) {
        return (long) (getMaximumMemory() * NumberUtilities.parsePercentage(value, defaultValue) / 100.0F);
    }

    public static long getMaximumMemory() {
        return Runtime.getRuntime().maxMemory();
    }
    
    public static long getAlocatedMemory() {
        return Runtime.getRuntime().totalMemory();
    }
    
}
