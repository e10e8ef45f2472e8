/*
 * Adapts a servlet cookie to the application's Cookie interface. Every method reads or writes the
 * wrapped servlet cookie directly, so a new max age shows on that same cookie object.
 */
package org.torrirex.server;

/**
 * A cookie of a servlet request.
 */
class CookieImpl implements Cookie {

    private final javax.servlet.http.Cookie cookie;

    CookieImpl(javax.servlet.http.Cookie cookie) {
        this.cookie = cookie;
    }

    @Override
    public String getName() {
        return cookie.getName();
    }

    @Override
    public String getValue() {
        return cookie.getValue();
    }

    @Override
    public void setMaxAge(int maxAge) {
        cookie.setMaxAge(maxAge);
    }

    @Override
    public int getMaxAge() {
        return cookie.getMaxAge();
    }
}
