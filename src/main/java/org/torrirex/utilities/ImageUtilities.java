package org.torrirex.utilities;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.torrirex.logging.Logger;
import org.torrirex.logging.LoggerFactory;
import org.torrirex.utilities.reflect.ClassUtilities;

/**
 * General purpose utility to handling / get images. The default behavior is load images from classpath (using
 * {@link #getImage(String)}, this image provider can be reconfigured by {@link #setImageProvider(ImageProvider)}.
 * Also referent to icons, {@link IconProvider} can be reconfigured by {@link #setIconProvider(IconProvider)}.
 * @see ImageProvider#getImage(String)
 * @see IconProvider#getIcon(String)
 */
public final class ImageUtilities {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageUtilities.class);

	private static final String MISSING_ICON_NAME = "missing_icon.png";
	/**
	 * Image names resolve as classpath resources below this folder, with
	 * StringUtilities.ensureEndSlash applied to it first.
	 */
	private static final String IMAGES_FOLDER = "image";
	
	private static BufferedImage safeImage;
	private static Icon safeIcon;
	
	private static IconProvider iconProvider;

	private static ImageProvider imageProvider;
	
	static {
		// Both providers must be assigned before getImage is called below, because getImage
		// dereferences imageProvider.
		imageProvider = new DefaultImageProvider();
		iconProvider = new DefaultIconProvider(imageProvider);
		
		// safeImage is still null while this runs, so a missing or unreadable resource leaves the
		// safe image null.
		setSafeImage(getImage(MISSING_ICON_NAME));
	}
	
	/**
	 * Returns the {@link IconProvider} used by static methods
	 * @return the {@link IconProvider}
	 */
	public static IconProvider getIconProvider() {
		return iconProvider;
	}

	/**
	 * Defines the {@link IconProvider}
	 * @param iconProvider the new provider
	 */
	public static void setIconProvider(IconProvider iconProvider) {
		ImageUtilities.iconProvider = iconProvider;
	}

	/**
	 * Returns the {@link ImageProvider} used for loading the images
	 * @return the provider
	 */
	public static ImageProvider getImageProvider() {
		return imageProvider;
	}

	/**
	 * Defines the {@link ImageProvider} used for loading images
	 * @param imageProvider the provider
	 */
	public static void setImageProvider(ImageProvider imageProvider) {
		// DefaultIconProvider keeps the image provider it was built with, so replacing it here
		// does not change where the default icon provider loads from.
		ImageUtilities.imageProvider = imageProvider;
	}
	
	/**
	 * Returns the icon using the icon provider
	 * @param iconName the icon name
	 * @return the {@link Icon} or null if can't be find the icon
	 * @throws IllegalArgumentException if iconName is null
	 * @see IconProvider#getIcon(String)
	 */
	public static Icon getIcon(String iconName) {
		ArgumentUtilities.validateIfNotNull(iconName, "iconName");
		
		return iconProvider.getIcon(iconName);
	}
	
	/**
	 * Returns if the icon exits using the icon provider
	 * @param iconName the icon name
	 * @return exists the icon
	 * @throws IllegalArgumentException if iconName is null
	 * @see IconProvider#exists(String)
	 */
	public static boolean iconExists(String iconName) {
		ArgumentUtilities.validateIfNotNull(iconName, "iconName");
		
		return iconProvider.exists(iconName);
	}

	/**
	 * Returns an image
	 * @param imageName the image name
	 * @return the image
	 * @throws IllegalArgumentException if imageName is null
	 * @see ImageProvider#getImage(String)
	 */
	public static BufferedImage getImage(String imageName) {
		ArgumentUtilities.validateIfNotNull(imageName, "imageName");
		
		return imageProvider.getImage(imageName);
	}
	
	/**
	 * Returns if the image exits using the image provider
	 * @param imageName the image name
	 * @return exists the image
	 * @throws IllegalArgumentException if imageName is null
	 * @see ImageProvider#exists(String)
	 */
	public static boolean imageExists(String imageName) {
		ArgumentUtilities.validateIfNotNull(imageName, "imageName");
		
		return imageProvider.exists(imageName);
	}

	/**
	 * Returns the safe image used inside utilities
	 * @return the image
	 */
	public static BufferedImage getSafeImage() {
		return safeImage;
	}
	
	/**
	 * Returns {@link #getSafeImage()} as {@link Icon}
	 * @return the {@link Icon}
	 * @throws IllegalStateException if the safe icon could not be initialized
	 */
	public static Icon getSafeIcon() {
		if (safeIcon == null) {
			throw new IllegalStateException("Safe icon is not initialized");
		}
		return safeIcon;
	}

	/**
	 * Defines the safe image used inside utilities
	 * @param image the image
	 */
	public static void setSafeImage(BufferedImage image) {
		safeImage = image;
		
		try {
			// If the icon can't be built, the error is logged and safeIcon keeps its previous
			// value, while safeImage is still replaced.
			safeIcon = new ImageIcon(image);
		} catch (Exception e) {
			LOGGER.warn("Safe Icon cannot be initialized, reason : " + e.getMessage());
		}
	}
	
	/**
	 * Loader of {@link BufferedImage}
	 */
	public static interface ImageProvider {
		
		/**
		 * Returns the image
		 * @param imageName the image name
		 * @return the image or null if such image doesn't exists
		 */
		BufferedImage getImage(String imageName);
		
		/**
		 * Returns if the image exits
		 * @param imageName the image name
		 * @return exists the image
		 */
		boolean exists(String imageName);
	}
	
	/**
	 * Loader of {@link Icon}
	 */
	public static interface IconProvider {
		
		/**
		 * Returns the icon
		 * @param iconName the icon name
		 * @return the icon or null if such icon doesn't exists
		 */
		Icon getIcon(String iconName);
		
		/**
		 * Returns if the icon exits
		 * @param iconName the icon name
		 * @return exists the icon
		 */
		boolean exists(String iconName);
	}
	
	static class DefaultIconProvider implements IconProvider {
		
		private ImageProvider imageProvider;

		public DefaultIconProvider(ImageProvider imageProvider) {
			this.imageProvider = imageProvider;
		}
		
		@Override
		public Icon getIcon(String iconName) {
			BufferedImage image = imageProvider.getImage(iconName);
			if (image == null) {
				// Missing names fall back to the safe image, so the icon is built from it whenever
				// it is set.
				image = safeImage;
			}

			return new ImageIcon(image);
		}
		
		@Override
		public boolean exists(String iconName) {
			return imageProvider.exists(iconName);
		}
		
	}
	
	static class DefaultImageProvider implements ImageProvider {

		@Override
		public BufferedImage getImage(String imageName) {
			InputStream is = ClassUtilities.getResourceAsStream(StringUtilities.ensureEndSlash(IMAGES_FOLDER) + imageName);
			
			try {
				if (is == null) {
					// A missing resource yields the current safe image instead of null.
					return safeImage;
				}
				// ImageIO.read returns null when no installed reader recognizes the data, so an
				// existing resource can still give null.
				return ImageIO.read(is);
			} catch (IOException e) {
				LOGGER.error("Cannot read image '%s', reason '%s", imageName, e.getMessage());
				return safeImage;
			} finally {
				// ImageIO.read does not close the stream
				if (is != null) {
					IOUtilities.closeQuietly(is);
				}
			}
		}

		@Override
		public boolean exists(String imageName) {
			// The stream is opened only to test presence and is closed at once.
			InputStream is = ClassUtilities.getResourceAsStream(StringUtilities.ensureEndSlash(IMAGES_FOLDER) + imageName);
			
			if (is != null) {
				IOUtilities.closeQuietly(is);
			}
			return is != null;
		}
		
	}
}
