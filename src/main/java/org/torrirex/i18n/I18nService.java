package org.torrirex.i18n;

import org.torrirex.ApplicationContext;
import org.torrirex.service.AbstractService;
import org.torrirex.service.Service;

/**
 * I18n service.
 */
public abstract class I18nService extends AbstractService {

  /**
   * Used both as this service's id and as the lookup key in getInstance, so the two must stay the
   * same value.
   */
  public static final String ID = "I18nService";

  /**
   * Throws ClassCastException if the service registered under ID is not an I18nService.
   */
  public static I18nService getInstance() {
    return (I18nService) ApplicationContext.getApplication().getService(ID);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getId() {
    return ID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<? extends Service> getServiceClass() {
    // Returns the abstract class, not the implementation, so any subclass is registered and found
    // under the same service type.
    return I18nService.class;
  }

  /**
   * i18n call using always safe text.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String)
   */
  public abstract String getText(String name);

  /**
   * i18n call without parameters. This option is normally used by helpers.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, boolean)
   */
  public abstract String getText(String name, boolean returnSafeText);

  /**
   * i18n call using always safe text.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, java.lang.Object[])
   */
  public abstract String getText(String name, Object... args);

  /**
   * i18n call. This option is normally used by annotations values.
   * 
   * @see org.torrirex.i18n.I18nProvider#getText(java.lang.String, boolean,
   *      java.lang.Object[])
   */
  public abstract String getText(String name, boolean returnSafeText, Object... args);

  /**
   * 
   * @see {@link #getLabel(String, boolean, Object...)}. One of the differences is that, this
   *      always returns safe text.
   */
  public abstract String getLabel(String name);

  /**
   * Return the label of the field or value, regardless if is i18n call or not.
   * <p>
   * If value starts with in "#", is taking as i18n value.
   * 
   * @param name a i18n name or a label.
   * @param returnSafeText indicate to use safe text.
   * @return a i18n text or the same label.
   */
  public abstract String getLabel(String name, boolean returnSafeText);

  /**
   * 
   * @see {@link #getLabel(String, boolean, Object...)}. One of the differences is that, this
   *      always returns safe text.
   */
  public abstract String getLabel(String name, Object... args);

  /**
   * Return the label of the field or value, regardless if is i18n call or not.
   * <p>
   * If value starts with in "#", is taking as i18n value.
   * 
   * @param name a i18n name or a label.
   * @param returnSafeText indicate to use safe text.
   * @param args Arguments referenced by the format specifiers in the format string.  If there
   *        are more arguments than format specifiers, the extra arguments are ignored.  The
   *        number of arguments is variable and may be zero.
   * @return a i18n text or the same label.
   */
  public abstract String getLabel(String name, boolean returnSafeText, Object... args);

}
