/*
 * Concrete dependency manager that supplies the base class with its two factories: an
 * ApplicationRepositoryImpl bound to the application, and a registry that adds nothing to
 * AbstractDependencyRegistry.
 */
package org.torrirex.dependency.impl;

import org.torrirex.impl.AbstractApplication;
import org.torrirex.impl.AbstractApplicationRepository;
import org.torrirex.impl.ApplicationRepositoryImpl;

public class DependencyManagerImpl extends AbstractDependencyManager {

    public DependencyManagerImpl(AbstractApplication application) {
        super(application);
    }

    @Override
    protected AbstractApplicationRepository createRepository(AbstractApplication application) {
        return new ApplicationRepositoryImpl(application);
    }

    @Override
    protected AbstractDependencyRegistry createDependencyRegistry(AbstractApplication application) {
        return new DependencyRegistryImpl();
    }

    /**
     * Inner class, so each registry instance is tied to its enclosing manager; it declares no
     * members of its own.
     */
    class DependencyRegistryImpl extends AbstractDependencyRegistry {
    }

}
