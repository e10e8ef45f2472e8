/*
 * Turns a module descriptor XML document into an ApplicationModuleDescriptor by registering
 * Digester rules that each write one value into a shared Builder. beginParsing replaces the
 * builder so each parse starts empty, the rules fill it as matching elements are met, and
 * getApplicationModuleDescriptor builds the result afterwards. The startup and download elements
 * push their nested progress bar builder onto the digester stack, so the shared bounds and colors
 * rules write into whichever bar encloses them.
 */
package org.torrirex.impl;

import org.torrirex.digester.Digester;
import org.torrirex.digester.DigesterListener;
import org.torrirex.digester.Rule;

public class ApplicationModuleRuleSet extends AbstractRuleSet implements DigesterListener
{
    private static final String APPLICATION_NAMESPACE_URI = "http://www.torrirex.org/xsd/aurora/0.9/module";
    private static final String COPYRIGHT_SHOW_ATTR = "show";
    /**
     * Null until the first beginParsing, so getApplicationModuleDescriptor must be called only
     * after a parse has begun; every inner rule writes into it.
     */
    private ApplicationModuleDescriptor.Builder builder;

    public ApplicationModuleRuleSet(AbstractApplication application)
    {
        super(application);

        setNamespaceURI(APPLICATION_NAMESPACE_URI);
        setSchemaResource("classloader://xsd/module.xsd");
    }

    public ApplicationModuleDescriptor getApplicationModuleDescriptor()
    {
        // Each call builds a new descriptor from the builder's current state.
        return builder.build();
    }

    @Override
    public void beginParsing()
            throws Exception
    {
        // A new builder for each parse, so values from a previous document do not carry into the
        // next one.
        builder = new ApplicationModuleDescriptor.Builder();
    }

    @Override
    public void endParsing()
            throws Exception
    {
    }

    @Override
    protected void addRules(Digester digester)
    {
        digester.addRule("module", new ModuleRule());
        digester.addRule("*/dependencies/dependency", new DependencyRule());
        digester.addRule("*/title", new TitleRule());
        digester.addRule("*/vendor/name", new VendorNameRule());
        digester.addRule("*/vendor/homepage", new VendorHomePageRule());
        digester.addRule("*/icon", new IconRule());
        digester.addRule("*/splash/image", new SplashImageRule());
        digester.addRule("*/progress/message/location", new ProgressTextLocationRule());
        digester.addRule("*/progress/message/colors", new ProgressTextColorsRule());
        digester.addRule("*/progress/message/font", new ProgressTextFontRule());
        digester.addRule("*/progress/startup", new StartupProgressBarRule());
        digester.addRule("*/startup/bounds", new ProgressBarBoundsRule());
        digester.addRule("*/startup/colors", new ProgressBarColorsRule());
        digester.addRule("*/progress/download", new DownloadProgressBarRule());
        digester.addRule("*/download/bounds", new ProgressBarBoundsRule());
        digester.addRule("*/download/colors", new ProgressBarColorsRule());
        digester.addRule("*/copyright", new CopyrightRule());
        digester.addRule("*/copyright/text", new CopyrightTextRule());
        digester.addRule("*/copyright/version", new CopyrightVersionRule());
        digester.addRule("*/copyright/font", new CopyrightFontRule());
        digester.addRule("*/copyright/colors", new CopyrightColorsRule());
    }

    class ModuleRule extends Rule
    {
        @Override
        protected void begin()
                throws Exception
        {
            // The id attribute is read with getRequiredString, and default falls back to false
            // when absent.
            builder.id(getRequiredString("id"));
            builder._default(getBoolean("default", false));
        }
    }

    class TitleRule extends Rule
    {
        @Override
        public void body()
                throws Exception
        {
            // When a title element appears more than once, the last one wins, because the builder
            // setter overwrites.
            builder.title(getRequiredText());
        }
    }


    class VendorNameRule extends Rule
    {
        @Override
        protected void body()
                throws Exception
        {
            builder.vendorName(getRequiredText());
        }
    }

    class VendorHomePageRule extends Rule
    {
        @Override
        protected void body()
                throws Exception
        {
            // Unlike the vendor name, the home page is read with getText, not getRequiredText.
            builder.vendorHomePage(getText());
        }
    }

    class IconRule extends Rule
    {
        @Override
        protected void body()
                throws Exception
        {
            super.body();

            builder.iconResourceURI(getRequiredText());
        }
    }


    class SplashImageRule extends Rule
    {
        @Override
        protected void body()
                throws Exception
        {
            super.body();

            builder.splashResourceURI(getRequiredText());
        }
    }

    class ProgressTextLocationRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            // The value is read in begin, before the element's body is processed.
            builder.textLocation(getPoint());
        }
    }

    class ProgressTextColorsRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.textColors(getColors());
        }
    }

    class ProgressTextFontRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.textFont(getFont());
        }
    }

    class StartupProgressBarRule extends Rule
    {
        @Override
        protected void begin()
                throws Exception
        {
            // Pushed in begin and popped in end, so this builder is on top of the stack only while
            // the startup element's children are processed.
            push(builder.getStartup());
        }

        @Override
        protected void end()
                throws Exception
        {
            pop();
        }
    }


    class DownloadProgressBarRule extends Rule
    {
        @Override
        protected void begin()
                throws Exception
        {
            push(builder.getDownload());
        }

        @Override
        protected void end()
                throws Exception
        {
            pop();
        }
    }


    class ProgressBarBoundsRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            // Treats the top of the stack as a progress bar builder; if the enclosing element
            // pushed something else, the cast throws ClassCastException.
            ApplicationModuleDescriptor.ProgressBar.Builder progressBarBuilder = (ApplicationModuleDescriptor.ProgressBar.Builder)peek();

            progressBarBuilder.setBounds(getBounds());
        }
    }


    class ProgressBarColorsRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            ApplicationModuleDescriptor.ProgressBar.Builder progressBarBuilder = (ApplicationModuleDescriptor.ProgressBar.Builder)peek();

            progressBarBuilder.setColors(getColors());
        }
    }


    class CopyrightRule extends Rule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.showCopyright(getBoolean(COPYRIGHT_SHOW_ATTR, true));
        }
    }

    class CopyrightTextRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.copyrightTextLocation(getPoint());
        }

        @Override
        protected void body()
                throws Exception
        {
            builder.copyrightText(getText());
        }
    }


    class CopyrightVersionRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.copyrightVersionLocation(getPoint());
        }

        @Override
        protected void body()
                throws Exception
        {
            builder.copyrightVersion(getText());
        }
    }

    class CopyrightFontRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.copyrightFont(getFont());
        }
    }

    class CopyrightColorsRule extends AbstractRule
    {
        @Override
        protected void begin()
                throws Exception
        {
            builder.copyrightColors(getColors());
        }
    }

    class DependencyRule extends Rule
    {
        @Override
        protected void body() throws Exception
        {
            // Each dependency element appends one entry, in document order, and repeated entries
            // are kept.
            builder.addDependency(getRequiredText());
        }
    }

}
