package org.torrirex.i18n;

/**
 * Basic interface for get internationaltionalized texts.
 *
 */
public interface I18nProvider {

  /**
   * i18n call using always safe text.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String)
   */
  String getText(String name);

  /**
   * i18n call without parameters. This option is normally used by helpers.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, boolean)
   */
  String getText(String name, boolean returnSafeText);

  /**
   * i18n call using always safe text.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, java.lang.Object[])
   */
  String getText(String name, Object... args);

  /**
   * i18n call. This option is normally used by annotations values.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, boolean,
   *      java.lang.Object[])
   */
  String getText(String name, boolean returnSafeText, Object... args);

  /**
   * Set the base name where properties files are given.
   * <p>
   * For example <code>i18n</code>, that will be found all files <code>i18n_<i>lang</i>.properties</code>,
   * one by every language.
   * 
   * @param baseName where i18n files are giving.
   */
  void setBaseName(String baseName);

  /**
   * Return the base name where properties files are given.
   * 
   * @see {@link #setBaseName(String)}
   * @return base name of i18n files.
   */
  String getBaseName();

  /**
   * Discards cached texts so the next lookup loads them again. DefaultI18nProvider calls it from
   * setBaseName, because bundles loaded under the old base name would otherwise still be returned.
   */
  void clearCache();

}
