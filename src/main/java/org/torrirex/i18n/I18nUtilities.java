package org.torrirex.i18n;

import java.util.Locale;

/**
 * Utilities for i18n packages.
 */
public class I18nUtilities {

  /**
   * Prefix of the placeholder returned for texts that cannot be resolved.
   */
  public static final String NULL_LABEL = "I18N";
  public static final String NULL_KEY = "NULL_KEY";
  public static final String RESOURCES_I18N_FILE_NAME = "i18n";

  /**
   * Generates the language file name for the specified base name and locale.
   * 
   * @param baseName base name of the i18n files.
   * @param locale locale of the file.
   * @return language file name.
   */
  public static String getI18nFileName(String baseName, Locale locale) {
    StringBuilder builder = new StringBuilder(50);

    builder.append(baseName).append('_');

    // For example, base name "i18n" and locale en_US give "i18n_en_US.properties". Locale.ROOT
    // gives "i18n_.properties".
    builder.append(locale.toString()).append(".properties");

    return builder.toString();
  }
}
