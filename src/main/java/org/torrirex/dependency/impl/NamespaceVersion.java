/*
 * Default version for dependencies in one namespace, optionally narrowed by a wildcard name
 * pattern. NamespaceVersionRule creates instances and adds them to the dependency registry, which
 * uses match against a Builder to supply a version that the descriptor leaves out. Equality and
 * hashing compare the namespace, the pattern source and the version.
 */
package org.torrirex.dependency.impl;

import java.util.regex.Pattern;

import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.StringUtilities;

class NamespaceVersion {
    private String namespace;
    private Pattern namePattern;
    private String version;

    NamespaceVersion(String namespace, String namePattern, String version) {
        ArgumentUtilities.validateIfNotNull(namespace, "namespace");
        ArgumentUtilities.validateIfNotNull(version, "version");
        this.namespace = namespace;
        if (namePattern != null) {
            // Convert the wildcard to a JDK pattern
            this.namePattern = Pattern.compile(StringUtilities.wildcardToRegEx(namePattern));
        }
        this.version = version;
    }

    public boolean match(DependencyImpl.Builder dependencyBuilder) {
        boolean namespaceIsEquals = namespace.equals(dependencyBuilder.namespace());
        // The namespace must be exactly equal; a null pattern accepts any name, and a pattern must
        // match the entire name, not a substring.
        return namespaceIsEquals && (namePattern == null || namePattern.matcher(dependencyBuilder.name()).matches());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NamespaceVersion that = (NamespaceVersion) o;

        // Compares the pattern source strings, because Pattern does not define value equality;
        // hashCode uses the same source string to stay consistent.
        if (namePattern != null ? that.namePattern == null || !namePattern.pattern().equals(that.namePattern.pattern()) : that.namePattern != null)
            return false;
        if (!namespace.equals(that.namespace)) return false;
        if (!version.equals(that.version)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = namespace.hashCode();
        result = 31 * result + (namePattern != null ? namePattern.pattern().hashCode() : 0);
        result = 31 * result + version.hashCode();
        return result;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("NamespaceVersion");
        sb.append("{namespace='").append(namespace).append('\'');
        sb.append(", namePattern=").append(namePattern);
        sb.append(", version='").append(version).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
