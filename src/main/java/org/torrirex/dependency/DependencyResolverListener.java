package org.torrirex.dependency;

/**
 * Dependency listener. This interface can be used when registering some dependencies.
 */
public interface DependencyResolverListener {
    /**
     * Dependency has been resolved.
     *
     * @param dependency resolved dependency
     */
    void dependencyResolve(Dependency dependency);

    /**
     * Dependency download has begun.
     *
     * @param dependency dependency
     * @param fileSize   dependency file size
     */
    void dependencyBeginDownload(Dependency dependency, int fileSize);

    /**
     * Dependencies is being downloaded.
     *
     * @param dependency dependency
     * @param remainSize remaining bytes to download
     */
    void dependencyDownload(Dependency dependency, int remainSize);

    /**
     * Dependency download has ended.
     *
     * @param dependency dependency
     */
    void dependencyEndDownload(Dependency dependency);
}
