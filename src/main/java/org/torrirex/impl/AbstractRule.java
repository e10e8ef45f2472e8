/*
 * Base for digester rules that turn XML attributes into AWT values: points, bounds, colour pairs
 * and fonts, plus images loaded through the application's resource service. The owning application
 * is injected through setApplication, which then runs the initialize hook for subclasses. The
 * attribute readers it uses come from the Rule superclass.
 */
package org.torrirex.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.torrirex.Application;
import org.torrirex.digester.Rule;
import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.resource.Resource;
import org.torrirex.utilities.ImageUtilities;
import org.torrirex.utilities.StringUtilities;

public abstract class AbstractRule extends Rule
{
  private static Logger LOGGER = LoggerFactory.getLogger(org.torrirex.impl.AbstractRule.class);

  protected static final String PLUGIN_FILE = "plugins/plugin";

  public static final String X_ATTR = "x";
  public static final String Y_ATTR = "y";
  public static final String WIDTH_ATTR = "width";
  public static final String HEIGHT_ATTR = "height";
  public static final String BACKGROUND_ATTR = "background";
  public static final String FOREGROUND_ATTR = "foreground";

  public static final String FONT_NAME_ATTR = "name";
  public static final String FONT_SIZE_ATTR = "size";
  public static final String FONT_STYLE_ATTR = "style";

  public static Font DEFAULT_FONT;

  protected ApplicationImpl application;

  /**
   * initialize is called after the field is set, so overrides can use application; each call to
   * setApplication runs it again.
   */
  protected void setApplication(ApplicationImpl application)
  {
    this.application = application;
    initialize();
  }

  public Application getApplication()
  {
    return application;
  }

  protected void initialize()
  {
  }

  protected Point getPoint()
  {
    int x = getRequiredInteger(X_ATTR);
    int y = getRequiredInteger(Y_ATTR);

    return new Point(x, y);
  }

  /**
   * All four of x, y, width and height are read through getRequiredInteger.
   */
  protected Rectangle getBounds()
  {
    Point point = getPoint();

    if (point == null)
      return null;

    Rectangle rect = new Rectangle(point);

    rect.width = getRequiredInteger(WIDTH_ATTR);
    rect.height = getRequiredInteger(HEIGHT_ATTR);

    return rect;
  }

  protected ApplicationModuleDescriptor.ColorParams getColors()
  {
    Color background = getRequiredColor(BACKGROUND_ATTR);
    Color foreground = getRequiredColor(FOREGROUND_ATTR);

    return new ApplicationModuleDescriptor.ColorParams(foreground, background);
  }

  /**
   * Lazily creates one Arial plain 12 font shared by all rules through the public static field. A
   * value assigned to DEFAULT_FONT elsewhere is returned instead.
   */
  protected Font getDefaultFont()
  {
    if (DEFAULT_FONT == null)
    {
      DEFAULT_FONT = new Font("Arial", Font.PLAIN, 12);
    }
    return DEFAULT_FONT;
  }

  /**
   * Without a name attribute the default font is returned, and size and style are ignored.
   */
  protected Font getFont()
  {
    String name = getString(FONT_NAME_ATTR, null);
    if (StringUtilities.isEmpty(name))
      return getDefaultFont();
    float size = getFloat(FONT_SIZE_ATTR, 12f);
    String style = getString(FONT_STYLE_ATTR, "");
    if (StringUtilities.isEmpty(style))
      style = "";
    // Style letters are matched case-insensitively and in any order: "bu" becomes "BU" and yields
    // bold plus underline, and other letters are ignored. Size defaults to 12.
    style = style.toUpperCase(Locale.ROOT);
    HashMap<TextAttribute, Object> props = new HashMap<TextAttribute, Object>();
    props.put(TextAttribute.FAMILY, name);
    props.put(TextAttribute.SIZE, Float.valueOf(size));
    if (style.indexOf('B') != -1)
      props.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
    if (style.indexOf('I') != -1)
      props.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
    if (style.indexOf('U') != -1)
      props.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    return new Font(props);
  }

  public Resource getResource(String resource) throws IOException
  {
    return application.getResourceService().resolve(resource);
  }

  /**
   * Falls back to ImageUtilities.getSafeImage when the name is empty, the resource is missing,
   * ImageIO.read returns null because no reader fits, or reading throws IOException, so callers
   * get the fallback instead of an exception. The stream is closed in finally.
   */
  public Image getImage(String resource)
  {
    try
    {
      if (StringUtilities.isNotEmpty(resource))
      {
        Resource imageResource =  getResource(resource);
        if (imageResource.exists())
        {
          InputStream in = imageResource.getInputStream();
          try
          {
            Image image = ImageIO.read(in);
            return image != null ? image : ImageUtilities.getSafeImage();
          }
          finally
          {
            in.close();
          }
        }
      }
      return ImageUtilities.getSafeImage();
    }
    catch(IOException e)
    {
      LOGGER.warn("Could not read image : " + resource + ", reason : " + e.getMessage());
      return ImageUtilities.getSafeImage();
    }

  }
}
