/*
 * Gives scripts a color object in which colors are arrays whose first element names a space (T, G,
 * RGB or CMYK), followed by float components, which in the predefined colors lie between 0 and 1.
 * readColorArray strips the space name into a float array, and createColorArray rebuilds an array
 * from a float array, choosing the space by component count. convert works on those floats, and
 * equal uses convert to bring both colors into one space before comparing components. publish
 * exposes convert, equal and the named colors.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSSColor extends JSSObject {

	public static final String COLORSPACE_TRANSPARENT = "T";

	public static final String COLORSPACE_GRAY = "G";

	public static final String COLORSPACE_RGB = "RGB";

	public static final String COLORSPACE_CMYK = "CMYK";

	/**
	 * Transparent has no components; readColorArray returns null for it.
	 */
	public static final Object[] COLOR_TRANSPARENT = { COLORSPACE_TRANSPARENT };

	public static final Object[] COLOR_BLACK = {
			COLORSPACE_GRAY,
			new Float(0.0f), };

	public static final Object[] COLOR_WHITE = {
			COLORSPACE_GRAY,
			new Float(1.0f) };

	public static final Object[] COLOR_RED = {
			COLORSPACE_RGB,
			new Float(1.0f),
			new Float(0.0f),
			new Float(0.0f), };

	public static final Object[] COLOR_GREEN = {
			COLORSPACE_RGB,
			new Float(0.0f),
			new Float(1.0f),
			new Float(0.0f), };

	public static final Object[] COLOR_BLUE = {
			COLORSPACE_RGB,
			new Float(0.0f),
			new Float(0.0f),
			new Float(1.0f), };

	public static final Object[] COLOR_CYAN = {
			COLORSPACE_CMYK,
			new Float(1.0f),
			new Float(0.0f),
			new Float(0.0f),
			new Float(0.0f), };

	public static final Object[] COLOR_MAGENTA = {
			COLORSPACE_CMYK,
			new Float(0.0f),
			new Float(1.0f),
			new Float(0.0f),
			new Float(0.0f), };

	public static final Object[] COLOR_YELLOW = {
			COLORSPACE_CMYK,
			new Float(0.0f),
			new Float(0.0f),
			new Float(1.0f),
			new Float(0.0f), };

	public static final Object[] COLOR_DARK_GRAY = {
			COLORSPACE_GRAY,
			new Float(.25), };

	public static final Object[] COLOR_GRAY = {
			COLORSPACE_GRAY,
			new Float(.5),
			};

	public static final Object[] COLOR_LIGHT_GRAY = {
			COLORSPACE_GRAY,
			new Float(.75), };

	/**
	 * Instances are made only through create.
	 */
	private JSSColor() {
		super();
	}

	/**
	 * Each getter returns the shared static array itself.
	 */
	public Object[] getTransparent() {
		return COLOR_TRANSPARENT;
	}

	public Object[] getBlack() {
		return COLOR_BLACK;
	}

	public Object[] getWhite() {
		return COLOR_WHITE;
	}

	public Object[] getRed() {
		return COLOR_RED;
	}

	public Object[] getGreen() {
		return COLOR_GREEN;
	}

	public Object[] getBlue() {
		return COLOR_BLUE;
	}

	public Object[] getCyan() {
		return COLOR_CYAN;
	}

	public Object[] getMagenta() {
		return COLOR_MAGENTA;
	}

	public Object[] getYellow() {
		return COLOR_YELLOW;
	}

	public Object[] getDkGray() {
		return COLOR_DARK_GRAY;
	}

	public Object[] getGray() {
		return COLOR_GRAY;
	}

	public Object[] getLtGray() {
		return COLOR_LIGHT_GRAY;
	}

	/**
	 * Pairs not handled below, including same-space and transparent targets, leave the components
	 * unchanged, and the result's space comes from the component count. A transparent source gives
	 * null components and so a transparent result.
	 */
	public NativeArray convert(Object color, String targetSpace) {
		Object[] arr = ((Object[]) JSTools.objectToArray(color));
		String sspace = (String) arr[0];

		float[] cs = readColorArray(arr);
		if (COLORSPACE_GRAY.equals(targetSpace)) {
			if (COLORSPACE_RGB.equals(sspace)) {
				// W=0.3rR + 0.59gG + 0.11bB
				float gcs = 0.3f * cs[0] + 0.59f * cs[1] + 0.11f * cs[2];
				cs = new float[] { gcs };
			} else if (COLORSPACE_CMYK.equals(sspace)) {
				// Weighted coverage of the C, M and Y inks
				float gcs = 0.3f * cs[0] + 0.59f * cs[1] + 0.11f * cs[2];

				// Gray is the inverse of the ink coverage plus black
				float gray = 1.0f - Math.min(1.0f, gcs + cs[3]);
				cs = new float[] { gray };
			}
		} else if (COLORSPACE_RGB.equals(targetSpace)) {
			if (COLORSPACE_GRAY.equals(sspace)) {
				// Same on all scales
				cs = new float[] { cs[0], cs[0], cs[0] };
			} else if (COLORSPACE_CMYK.equals(sspace)) {
				// r = 1.0f - min(1, cs0 + cs3)
				cs = new float[] { 1.0f - Math.min(1.0f, cs[0] + cs[3]),
						1.0f - Math.min(1.0f, cs[1] + cs[3]),
						1.0f - Math.min(1.0f, cs[2] + cs[3]) };
			}
		} else if (COLORSPACE_CMYK.equals(targetSpace)) {
			if (COLORSPACE_GRAY.equals(sspace)) {
				// Gray is black only
				cs = new float[] { 0f, 0f, 0f, 1.0f - cs[0] };
			} else if (COLORSPACE_RGB.equals(sspace)) {
				// cs0 = 1.0f - r
				cs = new float[] { 1.0f - cs[0], 1.0f - cs[1], 1.0f - cs[2],
						0f };
			}
		}

		return JSSColor.createColorArray(cs);
	}

	/**
	 * A gray first color is converted into the second color's space; otherwise the second is
	 * converted into the first's. Components are compared with exact float equality, so gray 0.5
	 * equals RGB [0.5, 0.5, 0.5], but a value that picks up rounding in conversion does not match.
	 */
	public boolean equal(Object color1, Object color2) {
		Object[] arr1 = ((Object[]) JSTools
				.objectToArray(color1));
		Object[] arr2 = ((Object[]) JSTools
				.objectToArray(color2));

		// Find a set of comparable arrays
		if (COLORSPACE_GRAY.equals(arr1[0])) {
			arr1 = ((Object[]) JSTools
					.objectToArray(convert(arr1, (String) arr2[0])));
		} else {
			arr2 = ((Object[]) JSTools
					.objectToArray(convert(arr2, (String) arr1[0])));
		}

		// If they dont have the same space then they cant be the same
		if (!arr1[0].equals(arr2[0])) {
			return false;
		}

		float[] cs1 = readColorArray(arr1);
		float[] cs2 = readColorArray(arr2);
		// Both transparent gives two nulls, which count as equal.
		if (cs1 == null || cs2 == null) {
			return cs1 == cs2;
		}
		for (int i = 0; i < cs1.length; i++) {
			if (cs1[i] != cs2[i]) {
				return false;
			}
		}
		return true;
	}

	public static JSSColor create() {
		return new JSSColor();
	}

	public String getClassName() {
		return "JSSColor";
	}

	protected void publish() {
		defineFunctionProperties(new String[] { "convert", "equal" },
				getClass(), ScriptableObject.DONTENUM);

		String[] props = { "transparent", "black", "white", "red", "green",
				"blue", "cyan", "magenta", "yellow", "dkGray", "gray", "ltGray" };

		for (int i = 0; i < props.length; i++) {
			defineProperty(props[i], getClass(), ScriptableObject.READONLY);
		}
	}

	/**
	 * null or zero components give transparent; 1, 3 and 4 give G, RGB and CMYK; any other length,
	 * such as 2, gives null.
	 */
	public static NativeArray createColorArray(float[] cs) {
		Object[] obj = null;
		if (cs == null) {
			obj = JSSColor.COLOR_TRANSPARENT;
		} else {
			switch (cs.length) {
			case 0:
				obj = JSSColor.COLOR_TRANSPARENT;
				break;
			case 1:
				obj = new Object[] {
						COLORSPACE_GRAY, new Float(cs[0]), };

				break;
			case 3:
				obj = new Object[] {
						COLORSPACE_RGB,
						new Float(cs[0]),
						new Float(cs[1]),
						new Float(cs[2]), };
				break;
			case 4:
				obj = new Object[] {
						COLORSPACE_CMYK,
						new Float(cs[0]),
						new Float(cs[1]),
						new Float(cs[2]),
						new Float(cs[3]), };
				break;
			}
		}

		if (obj == null) {
			return null;
		}

		return (NativeArray) JSTools.toNativeArray(obj);
	}

	/**
	 * null or empty input is read as transparent and returns null; otherwise the components from
	 * index 1 on are read, so ["RGB", 1, 0, 0] gives {1, 0, 0}. A component that is not a Number
	 * throws ClassCastException.
	 */
	public static float[] readColorArray(Object[] obj) {
		Object[] arr;

		if (obj == null || obj.length == 0) {
			arr = JSSColor.COLOR_TRANSPARENT;
		} else {
			arr = obj;
		}

		String colSpace = (String) arr[0];

		float[] cs = null;
		if (!COLORSPACE_TRANSPARENT.equals(colSpace)) {
			cs = new float[arr.length - 1];
			for (int i = 1; i < arr.length; i++) {
				cs[i - 1] = ((Number) arr[i]).floatValue();
			}
		}
		return cs;
	}

	public Object getImpl() {
		return this;
	}

}
