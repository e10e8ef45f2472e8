package org.torrirex.i18n;

import org.torrirex.utilities.ArgumentUtilities;

/**
 * <b>For internal use</b>. This class is a static access to default {@link I18nProvider}.
 * <p>
 */
public final class I18n {

  /**
   * Returns the value of the framework I18n annotation on the class, or null when it has none. A
   * null class is rejected.
   */
  public static String getValue(Class<?> modelClass) {
    ArgumentUtilities.validateIfNotNull(modelClass, "modelClass");
    org.torrirex.annotation.I18n i18n =
        modelClass.getAnnotation(org.torrirex.annotation.I18n.class);
    if (i18n != null) {
      return i18n.value();
    }
    return null;
  }

  /**
   * {@link #getText(String, boolean, Object...)} using always safe text.
   */
  public static String getText(String name) {
    // The service is looked up in the application context on every call, so a service registered
    // later takes effect at once.
    return I18nService.getInstance().getText(name);
  }

  /**
   * {@link #getText(String, boolean, Object...)} always without parameters.
   */
  public static String getText(String name, boolean returnSafeText) {
    return I18nService.getInstance().getText(name, returnSafeText);
  }

  /**
   * {@link #getText(String, boolean, Object...)} using always safe text.
   */
  public static String getText(String name, Object... args) {
    return I18nService.getInstance().getText(name, args);
  }

  /**
   * Return the i18n text for current locale, formatted with the given arguments.
   * 
   * @param name i18n name.
   * @param returnSafeText safe text to return.
   * @param args arguments for the format.
   * @return formatted i18n text.
   */
  public static String getText(String name, boolean returnSafeText, Object... args) {
    return I18nService.getInstance().getText(name, returnSafeText, args);
  }

  /**
   * A name starting with "#" is looked up as an i18n key; any other name comes back unchanged.
   */
  public static String getLabel(String name) {
    return I18nService.getInstance().getLabel(name);
  }

  public static String getLabel(String name, boolean returnSafeText) {
    return I18nService.getInstance().getLabel(name, returnSafeText);
  }

  public static String getLabel(String name, boolean returnSafeText, Object... args) {
    return I18nService.getInstance().getLabel(name, returnSafeText, args);
  }
}
