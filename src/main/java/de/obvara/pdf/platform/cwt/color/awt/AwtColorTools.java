package de.obvara.pdf.platform.cwt.color.awt;

import java.awt.Color;

/**
 * Conversion between AWT colors and PDF color components: floats 0..1 (one gray, three RGB or
 * four CMYK components) and ints 0..255 (RGB).
 */
public final class AwtColorTools {

	private static float clamp(float value) {
		// The AWT float constructor throws for components outside 0..1, so they are pulled into
		// range first.
		return Math.max(0f, Math.min(1f, value));
	}

	/**
	 * The color of PDF components (gray, RGB or CMYK); null for null or no components.
	 */
	public static Color toColor(float[] components) {
		if (components == null) {
			return null;
		}
		switch (components.length) {
		case 1:
			// Gray repeats its one component as red, green and blue.
			return new Color(clamp(components[0]), clamp(components[0]), clamp(components[0]));
		case 3:
			return new Color(clamp(components[0]), clamp(components[1]), clamp(components[2]));
		case 4:
			// CMYK is converted without a color profile: each channel is (1 - c) * (1 - k). For
			// example C 0.2 and K 0.5 give red 0.8 * 0.5 = 0.4.
			float k = clamp(components[3]);
			return new Color((1 - clamp(components[0])) * (1 - k), (1 - clamp(components[1])) * (1 - k),
					(1 - clamp(components[2])) * (1 - k));
		// Two components, or more than four, give null.
		default:
			return null;
		}
	}

	/**
	 * The color of RGB values 0..255; null for null or fewer than three values.
	 */
	public static Color toColor(int[] rgb) {
		if (rgb == null || rgb.length < 3) {
			return null;
		}
		// Each value is clamped to 0..255, since the int constructor throws outside that range.
		return new Color(Math.max(0, Math.min(255, rgb[0])), Math.max(0, Math.min(255, rgb[1])),
				Math.max(0, Math.min(255, rgb[2])));
	}

	/**
	 * The RGB components 0..1 of a color; null for null.
	 */
	public static float[] toFloatArray(Color color) {
		// Three sRGB components, without alpha.
		return color == null ? null : color.getRGBColorComponents(null);
	}

	/**
	 * The RGB values 0..255 of a color; null for null.
	 */
	public static int[] toIntArray(Color color) {
		return color == null ? null : new int[] { color.getRed(), color.getGreen(), color.getBlue() };
	}

	private AwtColorTools() {
	}
}
