package org.torrirex.dependency.impl;

import java.io.IOException;

import org.torrirex.dependency.Dependency;
import org.torrirex.resource.Resource;

/**
 * Abstract dependency class which could be extended by other dependency
 * implementations
 */
public abstract class AbstractDependency implements Dependency {
    /**
     * Perform any post installation operations.
     * 
     * @param dependencyResource
     *            The dependency resource.
     * @throws IOException
     *             an I/O exception has occurred.
     */
    protected abstract void install(Resource dependencyResource) throws IOException;
}
