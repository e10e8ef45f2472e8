package org.torrirex.utilities;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Outils pour la gestion des {@link Color}.
 */
public final class ColorUtilities {

	/**
	 * Test si la couleur est transparente.
	 * 
	 * @param color
	 *            La couleur.
	 * @return Vrai, si la couleur est transparente, sinon faux.
	 */
	public static boolean isTransparent(final Color color) {
		return color.getAlpha() == 0;
	}

	/**
	 * Test si la couleur est opaque.
	 * 
	 * @param color
	 *            La couleur.
	 * @return Vrai, si la couleur est opaque, sinon faux.
	 */
	public static boolean isOpaque(final Color color) {
		return color.getAlpha() == 255;
	}

	/**
	 * Convertit un String en couleur au format HTML ou au format décimal.
	 * <p>
	 * Se format transforme {@code "#FFEEDD"} en couleurs.
	 * </p>
	 * <p>
	 * Se format transforme {@code "255, 20, 4"} en couleurs.
	 * </p>
	 * 
	 * @param color
	 *            La chaine décrivant la couleur.
	 * @return La couleur.
	 * @throws IllegalArgumentException
	 *             Si le texte {@code color} est mal formaté.
	 */
	public static Color stringToColor(String color) {
		// Null or empty input gives null rather than an exception.
		if (StringUtilities.isEmpty(color)) {
			return null;
		} else if (color.startsWith("#")) {
			color = color.substring(1);
			if (StringUtilities.isEmpty(color)
					|| (color.length() != 6 && color.length() != 8)) {
				throw new IllegalArgumentException(
						"Invalid value in stringToColor : " + color);
			}
			final int r = StringUtilities.hexaToDecimal(color.substring(0, 2));
			final int g = StringUtilities.hexaToDecimal(color.substring(2, 4));
			final int b = StringUtilities.hexaToDecimal(color.substring(4, 6));
			if (color.length() > 6) {
				// Eight digits are read as RRGGBBAA, with alpha last. For example, "#FF000080" is
				// red with alpha 128.
				final int a = StringUtilities.hexaToDecimal(color.substring(6, 8));
				return new Color(r, g, b, a);
			} else {
				return new Color(r, g, b);
			}
		} else { 
			// format décimal
			final StringTokenizer st = new StringTokenizer(color, ", ");
			// Commas and spaces both separate tokens in any mix, so "255, 20, 4" gives three.
			// Components outside 0 to 255 make the Color constructor throw
			// IllegalArgumentException.
			if (st.countTokens() != 3 && st.countTokens() != 4) {
				throw new IllegalArgumentException(
						"Cannot convert string to color, color components are not 3 : "
								+ color);
			}
			try {
				final int r = Integer.parseInt(st.nextToken());
				final int g = Integer.parseInt(st.nextToken());
				final int b = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens()) {
					final int a = Integer.parseInt(st.nextToken());
					return new Color(r, g, b, a);
				} else {
					return new Color(r, g, b);
				}
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(
						"Cannot convert string to color, component not a number : "
								+ color);
			}
		}
	}

	/**
	 * Convertit une couleur au format texte.
	 * 
	 * @param color
	 *            La couleur.
	 * @return Le texte représentant la couleur.
	 */
	public static String colorToString(final Color color) {
		// Alpha is added only when the color is not opaque. Components are stored red, green,
		// blue, alpha, the order stringToColor reads them.
		final boolean hasAlpha = color.getAlpha() != 255;
		final byte[] colors;
		if (hasAlpha) {
			colors = new byte[4];
		} else {
			colors = new byte[3];
		}
		// The cast keeps the low 8 bits, so 200 is stored as -56.
		colors[0] = (byte) color.getRed();
		colors[1] = (byte) color.getGreen();
		colors[2] = (byte) color.getBlue();
		if (hasAlpha) {
			colors[3] = (byte) color.getAlpha();
		}
		return "#" + StringUtilities.bytesToHexaString(colors);
	}
}
