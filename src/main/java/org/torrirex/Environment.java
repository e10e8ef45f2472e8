package org.torrirex;

import java.util.EnumSet;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * Environment defines in which context the code is executed.
 */
public class Environment {
    /**
     * Environment types.
     */
    public enum Type {
        /**
         * Online.
         */
        ONLINE,
        /**
         * Client.
         */
        CLIENT,
        /**
         * Server.
         */
        SERVER
    }

    /**
     * Environment types.
     */
    private EnumSet<Type> types;

    /**
     * Creates a new environment.
     */
    public static Environment newEnvironment(EnumSet<Type> types) {
        return new Environment(types);
    }

    /**
     * Creates a client environment.
     */
    public static Environment newClientEnvironment() {
        return new Environment(EnumSet.of(Type.CLIENT));
    }

    /**
     * Creates an online environment.
     */
    public static Environment newOnlineEnvironment() {
        // An online environment also counts as a client one, so contains(CLIENT) and
        // isClientEnvironment-style checks hold for it.
        return new Environment(EnumSet.of(Type.CLIENT, Type.ONLINE));
    }

    /**
     * Creates a server environment.
     */
    public static Environment newServerEnvironment() {
        return new Environment(EnumSet.of(Type.SERVER));
    }

    /**
     * Creates a standalone environment.
     */
    public static Environment newStandaloneEnvironment() {
        // Standalone carries both CLIENT and SERVER, so it is compatible with a client-only or a
        // server-only environment.
        return new Environment(EnumSet.of(Type.CLIENT, Type.SERVER));
    }

    /**
     * Creates an environment with the given types.
     */
    private Environment(EnumSet<Type> types) {
        ArgumentUtilities.validateIfNotNull(types, "types");
        // The set is kept by reference, not copied. Later changes to the caller's EnumSet change
        // contains, equals and hashCode here.
        this.types = types;
    }

    /**
     * Checks if the environment contains the type.
     * @param type Type to check.
     * @return True if the environment contains the type, False otherwise.
     */
    public boolean contains(Type type) {
        return types.contains(type);
    }

    /**
     * Compares if this environment's type is compatible with the given environment's type.
     * @param environment Environment to compare.
     * @return The result of the comparison.
     */
    public boolean isCompatibleWith(Environment environment) {
        // Environments are compatible when they share at least one type. For example, {CLIENT,
        // ONLINE} and {CLIENT, SERVER} match through CLIENT, while {SERVER} and {CLIENT} do not.
        // An empty set is compatible with nothing, not even itself.
        for (Type type : types) {
            if (environment.types.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compare with other environment.
     *
     * @param o Other environment.
     * @return True, if both environments are equal, False otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Environment that = (Environment) o;
        // Equality and hashCode both depend only on the type set, so they stay consistent for
        // hash-based collections.
        if (!types.equals(that.types)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hash code.
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        return types.hashCode();
    }

    /**
     * Returns the string representation.
     * @return The string representation.
     */
    @Override
    public String toString() {
        return types.toString();
    }

}
