/*
 * Keeps a per-thread locale and time zone for formatting code such as NumberUtilities. Each getter
 * returns the calling thread's value set through the setters, or falls back to the shared default
 * locale or to the JVM default time zone.
 */
package org.torrirex.utilities;

import java.util.Locale;
import java.util.TimeZone;

public final class LocaleUtilities {

    private static Locale defaultLocale = Locale.ENGLISH;
    /**
     * Values stay on a thread until replaced, so pooled threads keep a locale set by earlier work;
     * setting null restores the fallback.
     */
    private static ThreadLocal<Locale> threadLocale = new ThreadLocal<Locale>();
    
    private static ThreadLocal<TimeZone> threadTimeZone = new ThreadLocal<TimeZone>();

    public static Locale getDefaultLocale() {        
        return defaultLocale;        
    }

    public static void setDefaultLocale(Locale defaultLocale) {
        LocaleUtilities.defaultLocale = defaultLocale;
    }
    
    public static TimeZone getTimeZone() {
        TimeZone timeZone = threadTimeZone.get();
        if (timeZone == null) {
            return TimeZone.getDefault();
        }
        return timeZone;
        }
    public static void setTimeZone(TimeZone currentTimeZone) {
        threadTimeZone.set(currentTimeZone);
    }  
    public static void setLocale(Locale locale) {
        threadLocale.set(locale);
    }

    public static Locale getLocale() {
        Locale locale = threadLocale.get();
        if (locale == null) {
            return defaultLocale;            
        }
        return locale;
    }

}
