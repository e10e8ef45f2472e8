/*
 * Contract for rewriting a resource's name and substituting its content stream.
 */
package org.torrirex.plugin;

import java.io.InputStream;

public interface ResourceInterceptor {

    public InputStream transformStream(String name, InputStream isOrigin);

    public String transformName(String name);
}
