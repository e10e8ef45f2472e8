/*
 * Holds four optional descriptive strings for a dependency, filled only through the nested
 * Builder; build copies each builder field into a new instance, and unset fields stay null.
 */
package org.torrirex.dependency.impl;

import org.torrirex.dependency.DependencyDescription;

/**
 * Dependency description
 * 
 */
public class DependencyDescriptionImpl implements DependencyDescription
{
	private String	text;
	private String	vendor;
	private String	contact;
	private String	homePage;

	/**
	 * Protected so that, outside the package and subclasses, instances come from Builder.
	 */
	protected DependencyDescriptionImpl()
	{
	}

	public String getText()
	{
		return text;
	}

	public String getVendor()
	{
		return vendor;
	}

	public String getContact()
	{
		return contact;
	}

	public String getHomePage()
	{
		return homePage;
	}

	/**
	 * Builder for creating {@code DependencyDescription}
	 */
	public static class Builder
	{
		private String	text;
		private String	vendor;
		private String	contact;
		private String	homePage;

		/**
		 * Set text
		 */
		public Builder text(String text)
		{
			this.text = text;
			return this;
		}

		/**
		 * Set vendor
		 */
		public Builder vendor(String vendor)
		{
			this.vendor = vendor;
			return this;
		}

		/**
		 * Set contact
		 */
		public Builder contact(String contact)
		{
			this.contact = contact;
			return this;
		}

		/**
		 * Set home page
		 */
		public Builder homePage(String homePage)
		{
			this.homePage = homePage;
			return this;
		}

		/**
		 * A Builder subclass can override this to return a DependencyDescriptionImpl subtype, and
		 * build still fills in the fields.
		 */
		protected DependencyDescriptionImpl createDependencyDescription()
		{
			return new DependencyDescriptionImpl();
		}

		/**
		 * Build dependency description
		 */
		public DependencyDescriptionImpl build()
		{
			// Each build returns a fresh instance, so later setter calls on the builder do not
			// change descriptions already built.
			DependencyDescriptionImpl dependencyDescription = createDependencyDescription();
			dependencyDescription.text = text;
			dependencyDescription.vendor = vendor;
			dependencyDescription.contact = contact;
			dependencyDescription.homePage = homePage;
			return dependencyDescription;
		}
	}
}
