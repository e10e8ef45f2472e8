package org.torrirex.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.ArgumentUtilities;
import org.torrirex.utilities.CollectionUtilities;
import org.torrirex.utilities.LocaleUtilities;
import org.torrirex.utilities.ThreadUtilities;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * Basic implementation of {@link I18nProvider}.
 */
public class DefaultI18nProvider implements I18nProvider {

  private static Logger LOGGER = LoggerFactory.getLogger(DefaultI18nProvider.class);

  /**
   * Bundles cached per locale string such as "en_US". Only a successful load is cached, so a
   * locale whose bundle failed to load is retried on the next call.
   */
  private Map<String, ResourceBundle> languages = CollectionUtilities.newConcurrentMap();
  private ClassLoader classLoader;
  private String baseName = I18nUtilities.RESOURCES_I18N_FILE_NAME;

  /**
   * Creates a I18n provider using default class loader.
   * 
   * @see {@link ClassUtilities#getClassLoader()}
   */
  public DefaultI18nProvider() {
  }

  /**
   * Creates a I18n provider indicates which class loader should be used to load properties.
   * 
   * @param classLoader loading class loader.
   */
  public DefaultI18nProvider(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public void clearCache() {
    languages.clear();
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#setBaseName(java.lang.String)
   */
  public void setBaseName(String baseName) {
    ArgumentUtilities.validateIfNotNull(baseName, "baseName");
    this.baseName = baseName;
    // Cached bundles were loaded under the old base name, so they are dropped and later lookups
    // load from the new one.
    clearCache();
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#getBaseName()
   */
  public String getBaseName() {
    return baseName;
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String)
   */
  public String getText(String name) {
    // An empty array, not null, so a found text still passes through String.format and a literal
    // percent sign must be written as %%.
    return getText(name, null, true, new Object[0]);
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String,boolean)
   */
  public String getText(String name, boolean returnSafeText) {
    return getText(name, null, returnSafeText, new Object[0]);
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String,java.lang.Object[])
   */
  public String getText(String name, Object... args) {
    return getText(name, null, true, args);
  }

  /**
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String,boolean,java.lang.Object[])
   */
  public String getText(String name, boolean returnSafeText, Object... args) {
    return getText(name, null, returnSafeText, args);
  }

  /**
   * A null locale means the current one. Fallback calls pass returnSafeText false so only the
   * outermost call builds the placeholder.
   */
  private String getText(String name, String locale, boolean returnSafeText, Object... args) {

    if (name == null) {
      LOGGER.warn("I18n call with NULL name", ThreadUtilities.getCurrentCaller());
      return I18nUtilities.NULL_KEY;
    }

    if (locale == null) {
      locale = LocaleUtilities.getLocale().toString();
    }

    ResourceBundle bundle = languages.get(locale);

    // If there isn't a bundle for this locale.
    if (bundle == null) {
      try {
        ClassLoader loadingClassLoader = classLoader;
        if (loadingClassLoader == null) {
          loadingClassLoader = ClassUtilities.getClassLoader();
        }
        // The requested locale is either the current one or the default one.
        Locale bundleLocale = LocaleUtilities.getLocale().toString().equals(locale)
            ? LocaleUtilities.getLocale() : LocaleUtilities.getDefaultLocale();
        bundle = ResourceBundle.getBundle(baseName, bundleLocale,
            loadingClassLoader);
      } catch (Exception e) {
        LOGGER.warn("I18n resource for language " + locale + " cannot be resolved");
        // Returns the placeholder even when returnSafeText is false. The warning is off because
        // one was just logged.
        return getMissingI18n(locale, name, false);
      }
      languages.put(locale, bundle);
    }

    // Get the I18n value for the supplied i18n field name.
    String value = null;

    try {
      // Can be missing.
      value = bundle.getString(name);
    } catch (MissingResourceException e) {
    }

    // If value was not found, attempt to find it in the default
    // language.
    if (value == null && !LocaleUtilities.getDefaultLocale().toString().equals(locale)) {
      // The inner call does the formatting with args, so the else branch keeps the text from being
      // formatted twice. A name missing in the default locale too comes back null.
      value = getText(name, LocaleUtilities.getDefaultLocale().toString(), false, args);
    } else {
      // Parameters are specified.
      if (args != null) {
        if (value != null) {
          value = String.format(value, args);
        }
      }
    }

    if (returnSafeText && value == null) {
      return getMissingI18n(locale, name, true);
    }

    return value;
  }

  private String getMissingI18n(String locale, String name, boolean warning) {
    if (warning) {
      LOGGER.warn("I18n name " + name + " for locale " + locale + " cannot be resolved");
    }
    return getNotFound(name);
  }

  private static String getNotFound(String name) {
    // For example, name "title" gives "I18N{title}".
    return I18nUtilities.NULL_LABEL + "{" + name + "}";
  }

}
