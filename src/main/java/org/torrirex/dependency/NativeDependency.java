package org.torrirex.dependency;

/**
 * Native dependency.
 */
public interface NativeDependency extends Dependency {
}
