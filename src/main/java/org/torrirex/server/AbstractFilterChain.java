/*
 * Runs a copied array of request filters in order for one request. Each filter call advances the
 * index, and a filter whose pattern fully matches the request path receives this chain and
 * continues it by calling filter again. When no filters remain, or there are none, finished runs.
 * The index makes a chain single-use.
 */
package org.torrirex.server;

import java.io.IOException;
import java.util.regex.Pattern;

import org.torrirex.utilities.ArrayUtilities;

abstract class AbstractFilterChain implements RequestFilterChain {

    private RequestFilter []filters;
    
    private int index;
    
    AbstractFilterChain(RequestFilter []filters) {
        this.filters = ArrayUtilities.duplicate(filters);
        index = 0;
    }
    
    @Override
    public void filter(RequestContext context) throws IOException {
        if(ArrayUtilities.isEmpty(filters)) {
            finished(context);
        } else if(index < filters.length) {
            RequestFilter filter = filters[index++];
            // A filter runs only on the request paths its pattern matches; the others pass it by.
            if(Pattern.matches(filter.getPattern(), context.getRequest().getRequestPath())) {
                filter.filter(context, this);
            } else {
                // The skipped filter has already advanced the index, so this recursion moves on to
                // the next filter.
                filter(context);
            }
        } else {
            finished(context);
        }
    }
    
    protected abstract void finished(RequestContext context) throws IOException;
    
}
