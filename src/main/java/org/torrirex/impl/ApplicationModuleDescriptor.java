package org.torrirex.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.CollectionUtilities;

public class ApplicationModuleDescriptor
{
    private static Logger LOGGER = LoggerFactory.getLogger(ApplicationModuleDescriptor.class);

    private String id;
    private String title;
    private String vendorName;
    private String vendorHomePage;
    /**
     * False unless the builder sets it, and reported by isDefault.
     */
    private boolean _default;
    private String iconResourceURI;
    private boolean showCopyright;
    private String splashResourceURI;
    private Point textLocation;
    private ColorParams textColors;
    private Font textFont;
    /**
     * Never null once built, since build always builds both progress bar builders, but their
     * bounds and colors can still be null.
     */
    private ProgressBar startup;
    private ProgressBar download;
    private String copyrightText;
    private ColorParams copyrightColors;
    private Font copyrightFont;
    private Point copyrightTextLocation;
    private String copyrightVersion;
    private Point copyrightVersionLocation;
    /**
     * Overwritten by build with the builder's own list.
     */
    private Collection<String> dependencies = CollectionUtilities.newList();

    /**
     * Private, so instances can only come from Builder.build.
     */
    private ApplicationModuleDescriptor()
    {
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isShowCopyright()
    {
        return showCopyright;
    }

    public boolean isDefault()
    {
        return _default;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public String getVendorHomePage()
    {
        return vendorHomePage;
    }

    public String getIconResourceURI()
    {
        return iconResourceURI;
    }

    public String getSplashResourceURI()
    {
        return splashResourceURI;
    }

    public Point getTextLocation()
    {
        return textLocation;
    }

    public ColorParams getTextColors()
    {
        return textColors;
    }

    public Font getTextFont()
    {
        return textFont;
    }

    public ProgressBar getStartup()
    {
        return startup;
    }

    public ProgressBar getDownload()
    {
        return download;
    }

    public String getCopyrightText()
    {
        return copyrightText;
    }

    public ColorParams getCopyrightColors()
    {
        return copyrightColors;
    }

    public Font getCopyrightFont()
    {
        return copyrightFont;
    }

    public Point getCopyrightTextLocation()
    {
        return copyrightTextLocation;
    }

    public String getCopyrightVersion()
    {
        return copyrightVersion;
    }

    public Point getCopyrightVersionLocation()
    {
        return copyrightVersionLocation;
    }

    public Collection<String> getDependencies()
    {
        // A read-only view over the builder's own list, so dependencies added through the builder
        // after build still appear here.
        return Collections.unmodifiableCollection(dependencies);
    }

    /**
     * Collects values through setters that return the builder for chaining. startup and download
     * are exposed as nested builders to be filled in place, and addDependency returns nothing, so
     * it cannot be chained.
     */
    public static class Builder
    {
        private String id;
        private String title;
        private String vendorName;
        private String vendorHomePage;
        private boolean _default;
        private String iconResourceURI;
        private boolean showCopyright;
        private String splashResourceURI;
        private Point textLocation;
        private ColorParams textColors;
        private Font textFont;
        /**
         * Created eagerly, so getStartup and getDownload never return null, and the parsing rules
         * can push them before any bounds or colors are read.
         */
        private ProgressBar.Builder startup = new ProgressBar.Builder();
        private ProgressBar.Builder download = new ProgressBar.Builder();
        private String copyrightText;
        private ColorParams copyrightColors;
        private Font copyrightFont;
        private Point copyrightTextLocation;
        private String copyrightVersion;
        private Point copyrightVersionLocation;
        /**
         * Shared by reference with every descriptor this builder builds, not copied.
         */
        private Collection<String> dependencies = CollectionUtilities.newList();


        public Builder()
        {
        }

        public Builder id(String id)
        {
            this.id = id;
            return this;
        }

        public Builder title(String title)
        {
            this.title = title;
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

        public Builder _default(boolean _default)
        {
            this._default = _default;
            return this;
        }

        public Builder iconResourceURI(String iconResourceURI)
        {
            this.iconResourceURI = iconResourceURI;
            return this;
        }

        public Builder showCopyright(boolean showCopyright)
        {
            this.showCopyright = showCopyright;
            return this;
        }

        public Builder splashResourceURI(String splashResourceURI)
        {
            this.splashResourceURI = splashResourceURI;
            return this;
        }

        public Builder textLocation(Point textLocation)
        {
            this.textLocation = textLocation;
            return this;
        }

        public Builder textColors(ColorParams textColors)
        {
            this.textColors = textColors;
            return this;
        }

        public Builder textFont(Font textFont)
        {
            this.textFont = textFont;
            return this;
        }

        /**
         * Returns the live nested builder; changes to it affect the next build but not descriptors
         * already built.
         */
        public ProgressBar.Builder getStartup()
        {
            return startup;
        }

        public ProgressBar.Builder getDownload()
        {
            return download;
        }

        public Builder copyrightText(String copyrightText)
        {
            this.copyrightText = copyrightText;
            return this;
        }

        public Builder copyrightColors(ColorParams copyrightColors)
        {
            this.copyrightColors = copyrightColors;
            return this;
        }

        public Builder copyrightFont(Font copyrightFont)
        {
            this.copyrightFont = copyrightFont;
            return this;
        }

        public Builder copyrightTextLocation(Point copyrightTextLocation)
        {
            this.copyrightTextLocation = copyrightTextLocation;
            return this;
        }

        public Builder copyrightVersion(String copyrightVersion)
        {
            this.copyrightVersion = copyrightVersion;
            return this;
        }

        public Builder copyrightVersionLocation(Point copyrightVersionLocation)
        {
            this.copyrightVersionLocation = copyrightVersionLocation;
            return this;
        }

        /**
         * Appends in call order and keeps duplicates.
         */
        public void addDependency(String depednency)
        {
            dependencies.add(depednency);
        }

        /**
         * Can be called more than once, and each call yields a new descriptor with new ProgressBar
         * objects, but all of them share this builder's dependencies list. With no setter called,
         * the result has null strings, points, fonts and colors and false flags.
         */
        public ApplicationModuleDescriptor build()
        {
            ApplicationModuleDescriptor moduleDescriptor = new ApplicationModuleDescriptor();

            moduleDescriptor.id = id;
            moduleDescriptor.title = title;
            moduleDescriptor.vendorName = vendorName;
            moduleDescriptor.vendorHomePage = vendorHomePage;
            moduleDescriptor._default = _default;
            moduleDescriptor.iconResourceURI = iconResourceURI;
            moduleDescriptor.showCopyright = showCopyright;
            moduleDescriptor.splashResourceURI = splashResourceURI;
            moduleDescriptor.textLocation = textLocation;
            moduleDescriptor.textColors = textColors;
            moduleDescriptor.textFont = textFont;
            // Builds a separate ProgressBar, so a later setBounds or setColors on the nested
            // builder does not change this descriptor.
            moduleDescriptor.startup = startup.build();
            moduleDescriptor.download = download.build();
            moduleDescriptor.copyrightText = copyrightText;
            moduleDescriptor.copyrightColors = copyrightColors;
            moduleDescriptor.copyrightFont = copyrightFont;
            moduleDescriptor.copyrightTextLocation = copyrightTextLocation;
            moduleDescriptor.copyrightVersion = copyrightVersion;
            moduleDescriptor.copyrightVersionLocation = copyrightVersionLocation;
            moduleDescriptor.dependencies = dependencies;

            return moduleDescriptor;
        }
    }


    /**
     * Position and colors of one splash progress bar; its fields are set only by its Builder, so
     * the public constructor alone gives null bounds and colors.
     */
    public static class ProgressBar
    {
        private Rectangle bounds;
        private ColorParams colors;


        public ProgressBar()
        {
            super();
        }


        public Rectangle getBounds()
        {
            return bounds;
        }


        public ColorParams getColors()
        {
            return colors;
        }


        /**
         * A mutable holder filled through plain, unchained setters and read by build.
         */
        public final static class Builder
        {
            private Rectangle bounds;
            private ColorParams colors;


            public Builder()
            {
            }

            public void setBounds(Rectangle bounds)
            {
                this.bounds = bounds;
            }

            public void setColors(ColorParams colors)
            {
                this.colors = colors;
            }

            public ProgressBar build()
            {
                ProgressBar progressBar = new ProgressBar();

                progressBar.bounds = this.bounds;
                progressBar.colors = this.colors;

                return progressBar;
            }

            @Override
            public String toString()
            {
                // An empty builder yields "Builder{bounds=null, colors=null}".
                final StringBuilder sb = new StringBuilder();
                sb.append("Builder");
                sb.append("{bounds=").append(bounds);
                sb.append(", colors=").append(colors);
                sb.append('}');
                return sb.toString();
            }
        }
    }

    public static class ColorParams
    {
        private Color background;
        private Color foreground;


        /**
         * The arguments come foreground first and background second, the reverse of the field and
         * toString order, so passing them in the wrong order swaps the two colors.
         */
        public ColorParams(Color foreground, Color background)
        {
            this.foreground = foreground;
            this.background = background;
        }


        public Color getBackground()
        {
            return background;
        }


        public Color getForeground()
        {
            return foreground;
        }


        @Override
        public String toString()
        {
            // Uses each Color's own toString, background first, as in "ColorParams{background=...,
            // foreground=...}".
            final StringBuilder sb = new StringBuilder();
            sb.append("ColorParams");
            sb.append("{background=").append(background);
            sb.append(", foreground=").append(foreground);
            sb.append('}');
            return sb.toString();
        }
    }
}
