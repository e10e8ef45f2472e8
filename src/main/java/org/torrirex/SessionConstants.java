package org.torrirex;

/**
 * Session constants.
 */
public class SessionConstants {
    /**
     * User attribute name.
     */
    public static final String USER_ATTR = "$APP_USER$";

    /**
     * Locale attribute name.
     */
    public static final String LOCALE_ATTR = "$APP_LOCALE$";
}
