package org.torrirex.plugin;

import org.torrirex.dependency.Version;
import org.torrirex.exception.UnhandledEnumException;

/**
 * Datastructure to resolve plugin dependencies
 */
public final class PluginPrerequisite {
	private String pluginId;
	private boolean optional;
	private Version version;
	private Match match;

	/**
	 * Instances come only from Builder, which copies its fields without checks, so any field may
	 * be null.
	 */
	private PluginPrerequisite() {
		//restrict instantiation
	}

	/**
	 * Get plugin id
	 *
	 * @return plugin id
	 */
	public String getPluginId() {
		return pluginId;
	}

	/**
	 * Get plugin version
	 *
	 * @return plugin version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * Check whether the required plugin is optional
	 *
	 * @return true if the required plugin is optional, otherwise false
	 */
	public boolean isOptional() {
		return optional;
	}

	/**
	 * Get match mutability
	 *
	 * @return match mutability
	 */
	public Match getMatch() {
		return match;
	}

	/**
	 * Check whether version1 matches desired version2 with given match mutability
	 *
	 * @param oldVersion first version
	 * @param newVersion second version
	 * @param match      matching pattern
	 * @return true if versions match with match mutability
	 */
	protected static boolean matches(Version oldVersion, Version newVersion, Match match) {
		// A null required version means no version constraint, so any installed version matches.
		if (newVersion == null) {
			return true;
		}
		// Once a version is given, a null match throws NullPointerException here.
		switch (match) {
			case EQUAL:
				return oldVersion.equals(newVersion);
			case EQUIVALENT:
				return oldVersion.isEquivalentTo(newVersion);
			case COMPATIBLE:
				return oldVersion.isCompatibleWith(newVersion);
			case GREATER_OR_EQUAL:
				return oldVersion.isGreaterOrEqualTo(newVersion);
			// Only reached if a constant is added to Match without a case here.
			default:
				throw new UnhandledEnumException(match);
		}
	}

	@Override
	public String toString() {
		return "PluginPrerequisite{" +
				"pluginId='" + pluginId + "'" +
				", pluginVersion=" + version +
				", match=" + match +
				"}";
	}

	/**
	 * Used to build {@link PluginPrerequisite}
	 */
	public static class Builder {
		private String pluginId;
		private boolean optional;
		private Version version;
		private Match match;

		/**
		 * Build required plugin id
		 *
		 * @param pluginId plugin id
		 * @return this builder
		 */
		public Builder pluginId(String pluginId) {
			this.pluginId = pluginId;
			return this;
		}

		/**
		 * Set if the required plugin is optional
		 *
		 * @param optional true if the required plugin is optional, otherwise false
		 * @return this builder
		 */
		public Builder optional(boolean optional) {
			this.optional = optional;
			return this;
		}

		/**
		 * Set required plugin version
		 *
		 * @param version required plugin version
		 * @return this builder
		 */
		public Builder version(String version) {
			// The string goes through Version.parse, and its parse errors reach the caller.
			return version(Version.parse(version));
		}

		/**
		 * Set required plugin version
		 *
		 * @param version required plugin version
		 * @return this builder
		 */
		public Builder version(Version version) {
			this.version = version;
			return this;
		}

		/**
		 * Set matching mutability
		 *
		 * @param match matching mutability
		 * @return this builder
		 */
		public Builder match(Match match) {
			this.match = match;
			return this;
		}

		/**
		 * Build plugin prerequisit
		 *
		 * @return plugin prerequisite
		 */
		public PluginPrerequisite build() {
			// Unset fields keep their defaults: null id, version and match, and optional false.
			PluginPrerequisite rv = new PluginPrerequisite();
			rv.pluginId = pluginId;
			rv.optional = optional;
			rv.version = version;
			rv.match = match;

			return rv;
		}
	}

	/**
	 * Mutability parameter of plugin prerequisite.
	 */
	public enum Match {

		/**
		 * Match only if version are equal
		 */
		EQUAL,
		/**
		 * Match if versions are equivalent, major and minor version part are the same
		 */
		EQUIVALENT,
		/**
		 * Match if versions are compatible, buildpart is ignored
		 */
		COMPATIBLE,
		/**
		 * Match if version is greater or equal
		 */
		GREATER_OR_EQUAL;
	}

}
