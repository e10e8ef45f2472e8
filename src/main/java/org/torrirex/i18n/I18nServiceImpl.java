/*
 * Routes i18n requests to a replaceable I18nProvider, which is a DefaultI18nProvider unless
 * setProvider changes it. The getText calls pass straight through once a provider is confirmed to
 * be set. getLabel treats a name starting with a single '#' as a key to look up, and returns any
 * other name as literal text. The provider field is the only state.
 */
package org.torrirex.i18n;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;

/**
 * Basic implementation of {@link I18nService}. This service used to get configured providers
 * and specified return values according default configurable options.
 */
public class I18nServiceImpl extends I18nService {

  private static Logger LOGGER = LoggerFactory.getLogger(I18nServiceImpl.class);

  /**
   * Setting this to null makes every getText call, and every getLabel call that reaches a lookup,
   * throw I18nException through getProviderOrFail.
   */
  private I18nProvider provider = new DefaultI18nProvider();

  public I18nServiceImpl() {
  }

  public I18nProvider getProvider() {
    return provider;
  }

  public void setProvider(I18nProvider provider) {
    this.provider = provider;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getText(java.lang.String)
   */
  public String getText(String name) {
    return getProviderOrFail().getText(name);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getText(java.lang.String,boolean)
   */
  public String getText(String name, boolean returnSafeText) {
    return getProviderOrFail().getText(name, returnSafeText);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getText(java.lang.String,java.lang.Object[])
   */
  public String getText(String name, Object... args) {
    return getProviderOrFail().getText(name, args);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getText(java.lang.String,boolean,java.lang.Object[])
   */
  public String getText(String name, boolean returnSafeText, Object... args) {
    return getProviderOrFail().getText(name, returnSafeText, args);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getLabel(java.lang.String)
   */
  public String getLabel(String name) {
    return getLabel(name, true);
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getLabel(java.lang.String, boolean)
   */
  @Override
  public String getLabel(String name, boolean returnSafeText) {
    // A one-element array holding null is passed, so args is not null in the three-argument
    // getLabel and the getText overload with args is the one called.
    return getLabel(name, returnSafeText, new Object[] {null});
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getLabel(java.lang.String, boolean,
   *      java.lang.Object[])
   */
  @Override
  public String getLabel(String name, boolean returnSafeText, Object... args) {
    // With returnSafeText a null name yields NULL_KEY; without it, null.
    if (name == null) {
      if (returnSafeText) {
        return I18nUtilities.NULL_KEY;
      } else {
        return null;
      }
    }

    // Example: "#title" becomes "title" and is looked up; "##title" becomes "#title", which still
    // passes isDiez, so "#title" is returned as plain text.
    if (isDiez(name)) {
      name = name.substring(1);

      if (!isDiez(name)) {
        if (args != null) {
          return getText(name, returnSafeText, args);
        } else {
          return getText(name, returnSafeText);
        }
      }
    }

    return name;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.torrirex.i18n.I18nService#getLabel(java.lang.String, java.lang.Object[])
   */
  @Override
  public String getLabel(String name, Object... args) {
    return getLabel(name, true, args);
  }

  private I18nProvider getProviderOrFail() {
    if (provider == null) {
      throw new I18nException("Provider is not configured.");
    }
    return provider;
  }

  private static boolean isDiez(String value) {
    // The length check means a lone "#" is returned unchanged instead of being looked up with an
    // empty key.
    return value != null && value.length() > 1 && value.charAt(0) == '#';
  }
}
