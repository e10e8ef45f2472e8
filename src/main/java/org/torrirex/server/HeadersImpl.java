/*
 * Exposes the headers of either one servlet request or one servlet response as Parameters. The
 * constructor sets exactly one of request and response, and each read picks its source by testing
 * whether request is null. Request headers are marked read-only, and the write hooks (doSetString,
 * doRemove, doClear) use only the response. Date values go through the inherited parameter
 * conversions, using a per-thread HTTP date format.
 */
package org.torrirex.server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.torrirex.parameter.AbstractParameters;
import org.torrirex.parameter.Parameters;

/**
 * Headers of a servlet request (read-only) or of a servlet response. Dates are read and written
 * in the HTTP format, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
 */
class HeadersImpl extends AbstractParameters implements Headers {

    /**
     * SimpleDateFormat is not thread-safe, so each thread has its own.
     */
    private static final ThreadLocal<DateFormat> HTTP_DATE_FORMAT = ThreadLocal.withInitial(() -> {
        // The US locale keeps day and month names in English whatever the JVM default locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // HTTP dates are in GMT, so both parsing and formatting are fixed to it rather than to the
        // local zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    });

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    HeadersImpl(HttpServletRequest request) {
        this.request = request;
        this.response = null;
        setReadOnly(true);
    }

    HeadersImpl(HttpServletResponse response) {
        this.request = null;
        this.response = response;
    }

    @Override
    public boolean containsName(String name) {
        // A header counts as present when the source returns a value for it; a missing header
        // gives null.
        return doGetString(name) != null;
    }

    @Override
    public int size() {
        return getNames().size();
    }

    @Override
    public Collection<String> getNames() {
        // A request lists its names as an Enumeration, which is turned into a list here; a
        // response already returns a collection.
        return request != null ? Collections.list(request.getHeaderNames()) : response.getHeaderNames();
    }

    @Override
    protected String doGetString(String name) {
        return request != null ? request.getHeader(name) : response.getHeader(name);
    }

    @Override
    protected Parameters doSetString(String name, String value) {
        response.setHeader(name, value);
        return this;
    }

    @Override
    protected String doRemove(String name) {
        // The old value is read first because clearing the header returns nothing.
        String value = response.getHeader(name);
        // A null value removes the header
        response.setHeader(name, null);
        return value;
    }

    @Override
    protected void doClear() {
        // Removes each header that getNames listed, one at a time, through doRemove.
        for (String name : getNames()) {
            doRemove(name);
        }
    }

    @Override
    protected DateFormat getDateFormat() {
        // Dates and date-times share the one HTTP format, since an HTTP header date carries both.
        return HTTP_DATE_FORMAT.get();
    }

    @Override
    protected DateFormat getDateTimeFormat() {
        return HTTP_DATE_FORMAT.get();
    }
}
