/*
 * Parses application descriptor XML in the Aurora application namespace into an
 * ApplicationDescriptor, with the schema set to the classpath resource application.xsd. addRules
 * registers one Rule per element path with the Digester. During parsing, the begin, body and end
 * callbacks of each rule push attribute and text values into one shared builder.
 * getApplicationDescriptor builds from whatever the rules have supplied so far, so it gives a
 * complete descriptor only after the digester has processed the document.
 */
package org.torrirex.impl;

import java.util.Locale;

import org.torrirex.digester.Digester;
import org.torrirex.digester.Rule;
import org.torrirex.exception.InitializationException;

/**
 * Configuration for Aurora applications
 *
 */
public class ApplicationRuleSet extends AbstractRuleSet {

    private static final String APPLICATION_NAMESPACE_URI = "http://www.torrirex.org/xsd/aurora/0.9/application";

    private static final String SETTINGS_ATTR = "settings";
    private static final String LAYOUT_ATTR = "layout";

    /**
     * Every inner rule shares this builder, and it collects values across all elements of one
     * document.
     */
    private ApplicationDescriptor.Builder applicationDescriptorBuilder = new ApplicationDescriptor.Builder();

    public ApplicationRuleSet(AbstractApplication application) {
        super(application);
        setNamespaceURI(APPLICATION_NAMESPACE_URI);
        setSchemaResource("classloader://xsd/application.xsd");
    }

    public ApplicationDescriptor getApplicationDescriptor() {
        return applicationDescriptorBuilder.build();
    }

    @Override
    protected void addRules(Digester digester) {
        // <application>
        digester.addRule("application", new ApplicationRule());
        // <title>
        digester.addRule("*/title", new TitleRule());
        // <namespace>
        digester.addRule("*/namespace", new NamespaceRule());
        // <vendor><name>
        digester.addRule("*/vendor/name", new VendorNameRule());
        // <vendor><homepage>
        digester.addRule("*/vendor/homepage", new VendorHomePageRule());
        // <locales><locale>
        digester.addRule("*/locales/locale", new LocaleRule());
        // <modules><module>
        digester.addRule("*/modules/module", new ModuleRule());
        // <repositories><repository>
        digester.addRule("*/repositories/repository", new RepositoryRule());
        // <dependencies><dependency>
        digester.addRule("*/dependencies/dependency", new DependencyRule());
    }

    // <application>
    class ApplicationRule extends Rule {

        @Override
        public void begin() throws Exception {
            // The id attribute is required, and settings falls back to "settings.properties" when
            // it is omitted.
            applicationDescriptorBuilder.id(getRequiredString("id"));
            applicationDescriptorBuilder.settingsFile(getString(SETTINGS_ATTR, "settings.properties"));
        }
    }

    // <title>
    class TitleRule extends Rule {

        @Override
        public void body() throws Exception {
            applicationDescriptorBuilder.title(getRequiredText());
        }
    }

    // <namespace>
    class NamespaceRule extends Rule {

        @Override
        public void body() throws Exception {
            applicationDescriptorBuilder.namespace(getRequiredText());
        }
    }

    // <vendor><name>
    class VendorNameRule extends Rule {

        @Override
        protected void body() throws Exception {
            applicationDescriptorBuilder.vendorName(getRequiredText());
        }
    }

    // <vendor><homepage>
    class VendorHomePageRule extends Rule {

        @Override
        protected void body() throws Exception {
            // Reads the text through getText instead of getRequiredText, the only body rule here
            // that does so.
            applicationDescriptorBuilder.vendorHomePage(getText());
        }
    }

    // <locales><locale>
    class LocaleRule extends Rule {

        /**
         * Set in begin and read in end of the same locale element, because the flag is an
         * attribute while the locale itself only arrives as body text.
         */
        private boolean          _default;

        private java.util.Locale locale;

        @Override
        protected void begin() throws Exception {
            super.begin();
            _default = getBoolean("default", false);
        }

        @Override
        public void body() throws Exception {
            // Kept in the field so that end can mark this same locale as the default.
            locale = findLocale(getRequiredText());
            applicationDescriptorBuilder.addLocale(locale);
        }

        @Override
        protected void end() throws Exception {
            super.end();
            // end runs after body, so the locale has already been resolved when the default flag
            // is applied.
            if (_default) {
                applicationDescriptorBuilder.defaultLocale(locale);
            }
        }
    }

    // <modules><module>
    class ModuleRule extends Rule {

        @Override
        protected void body() throws Exception {
            applicationDescriptorBuilder.addModule(getRequiredText());
        }
    }

    // <repositories><repository>
    class RepositoryRule extends Rule {

        private String title;
        private String layout;

        @Override
        public void begin() throws Exception {
            // Both attributes are captured in begin because the repository location arrives later,
            // as body text.
            layout = getRequiredString(LAYOUT_ATTR);
            title = getRequiredString("title");
        }

        @Override
        protected void body() throws Exception {
            // Arguments are passed as title, layout, and then the element text as the location.
            applicationDescriptorBuilder.addRepository(title, layout, getRequiredText());
        }
    }

    // <dependencies><dependency>
    class DependencyRule extends Rule {

        @Override
        protected void body() throws Exception {
            applicationDescriptorBuilder.addDependency(getRequiredText());
        }
    }

    /**
     * Compares name with Locale.toString of every locale the JVM reports as available, so the
     * underscore form is required: "en_US" matches, while "en-US" does not.
     */
    private java.util.Locale findLocale(String name) {
        java.util.Locale[] locales = java.util.Locale.getAvailableLocales();
        for (java.util.Locale locale : locales) {
            if (name.equals(locale.toString()))
                return locale;
        }

        // An unknown or unavailable locale ends processing with an InitializationException instead
        // of falling back to some default.
        throw new InitializationException("Unknow locale '" + name + "'");
    }
}
