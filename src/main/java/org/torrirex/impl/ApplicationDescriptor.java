/*
 * Holds an application's parsed settings: identity, vendor, locales, repositories, dependency
 * strings and module names. Instances are created only by the nested Builder, whose build copies
 * scalars and adds collection elements into the descriptor's own lists. Readers receive
 * unmodifiable views of those lists. The nested Repository holds one repository entry.
 */
package org.torrirex.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import org.torrirex.utilities.CollectionUtilities;

public class ApplicationDescriptor
{

    private String id;
    private String settingsFile;
    private String title;
    private String namespace;
    private String vendorName;
    private String vendorHomePage;
    private Collection<Locale> locales;
    private Locale defaultLocale;
    private Collection<Repository> repositories;
    private Collection<String> dependencies;
    private Collection<String> modules;
    private String defaultModule;


    /**
     * The constructor is private, so instances come only from Builder.build; the empty lists made
     * here receive the builder's values.
     */
    private ApplicationDescriptor()
    {
        locales = CollectionUtilities.newList();
        repositories = CollectionUtilities.newList();
        dependencies = CollectionUtilities.newList();
        modules = CollectionUtilities.newList();

    }

    /**
     * Collection getters return unmodifiable views of the live lists, so callers cannot change
     * them. Later addModule calls still show through a view already handed out.
     */
    public Collection<String> getModules()
    {
        return Collections.unmodifiableCollection(modules);
    }

    /**
     * Lets package code add a module after build, without going through the Builder.
     */
    protected void addModule(String module)
    {
        modules.add(module);
    }

    public Collection<Repository> getRepositories()
    {
        return Collections.unmodifiableCollection(repositories);
    }

    public Collection<String> getDependencies() {
        return Collections.unmodifiableCollection(dependencies);
    }

    public String getId()
    {
        return id;
    }


    public String getSettingsFile()
    {
        return settingsFile;
    }

    public String getTitle()
    {
        return title;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public String getVendorHomePage()
    {
        return vendorHomePage;
    }

    public String getDefaultModule()
    {
        return defaultModule;
    }

    public Collection<Locale> getLocales()
    {
        return Collections.unmodifiableCollection(locales);
    }

    public Locale getDefaultLocale()
    {
        return defaultLocale;
    }


    /**
     * Plain holder of one repository entry: a title, a layout and a location, stored as given.
     */
    public static class Repository
    {
        private String title;
        private String layout;
        private String location;


        public Repository(String title, String layout, String location) {
            this.title = title;
            this.layout = layout;
            this.location = location;
        }

        public String getTitle() {
            return title;
        }

        public String getLayout() {
            return layout;
        }

        public String getLocation() {
            return location;
        }
    }

    /**
     * Collects values through chained calls and copies them into a new descriptor in build.
     * defaultLocale starts as English, and locales is a set, so repeated locales collapse.
     */
    public static final class Builder
    {
        private String id;
        private String settingsFile;
        private String title;
        private String namespace;
        private String vendorName;
        private String vendorHomePage;
        private Collection<Locale> locales = CollectionUtilities.newSet();
        private Locale defaultLocale = Locale.ENGLISH;
        private Collection<Repository> repositories = CollectionUtilities.newList();
        private Collection<String> dependencies = CollectionUtilities.newList();
        private Collection<String> modules = CollectionUtilities.newList();
        private String defaultModule;

        public Builder()
        {
        }

        /**
         * Order matters here: id adds whatever defaultLocale holds at that moment to locales. For
         * example, id("a") then defaultLocale(FRENCH) leaves locales as {ENGLISH} with FRENCH as
         * default, while the reverse order records only FRENCH.
         */
        public Builder id(String id)
        {
            this.id = id;
            this.locales.add(this.defaultLocale);
            return this;
        }

        public Builder settingsFile(String settingsFile)
        {
            this.settingsFile = settingsFile;
            return this;
        }

        public Builder title(String title)
        {
            this.title = title;
            return this;
        }

        public Builder namespace(String namespace)
        {
            this.namespace = namespace;
            return this;
        }

        public Builder vendorName(String vendorName)
        {
            this.vendorName = vendorName;
            return this;
        }

        public Builder vendorHomePage(String vendorHomePage)
        {
            this.vendorHomePage = vendorHomePage;
            return this;
        }

        /**
         * This does not add the locale to locales by itself; only a later id call or addLocale
         * does that.
         */
        public Builder defaultLocale(Locale defaultLocale)
        {
            this.defaultLocale = defaultLocale;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void addLocale(Locale locale)
        {
            this.locales.add(locale);
        }


        public Builder defaultModule(String defaultModule) {
            this.defaultModule = defaultModule;
            return this;
        }

        public Builder addModule(String module) {
            this.modules.add(module);
            return this;
        }

        public Builder addRepository(String title, String layout, String location) {
            this.repositories.add(new Repository(title, layout, location));
            return this;
        }

        public Builder addDependency(String dependency) {
            this.dependencies.add(dependency);
            return this;
        }



        /**
         * Scalars are assigned and collection elements are added into the descriptor's own lists.
         * Building again, or changing the builder afterwards, therefore does not alter a
         * descriptor already built.
         */
        public ApplicationDescriptor build()
        {
            ApplicationDescriptor applicationDescriptor = new ApplicationDescriptor();

            applicationDescriptor.id = this.id;
            applicationDescriptor.settingsFile = this.settingsFile;
            applicationDescriptor.title = this.title;

            applicationDescriptor.namespace = this.namespace;


            applicationDescriptor.vendorName = this.vendorName;
            applicationDescriptor.vendorHomePage = this.vendorHomePage;


            applicationDescriptor.locales.addAll(this.locales);
            applicationDescriptor.defaultLocale = this.defaultLocale;

            applicationDescriptor.repositories.addAll(this.repositories);
            applicationDescriptor.dependencies.addAll(this.dependencies);
            applicationDescriptor.modules.addAll(this.modules);

            applicationDescriptor.defaultModule = this.defaultModule;

            return applicationDescriptor;

        }
    }
}
