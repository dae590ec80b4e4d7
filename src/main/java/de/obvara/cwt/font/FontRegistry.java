/*
 * Lists the font families of the local graphics environment through one shared instance. It reads
 * the names on the first call and keeps them as wrappers for all later calls; the list is never
 * refreshed.
 */
package de.obvara.cwt.font;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

/**
 * The font families available: those of the Java graphics environment.
 */
public class FontRegistry {

	private static class FontFamily implements IFontFamily {

		private final String name;

		protected FontFamily(String name) {
			this.name = name;
		}

		@Override
		public String getFamilyName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final FontRegistry ACTIVE = new FontRegistry();

	public static FontRegistry get() {
		return ACTIVE;
	}

	private IFontFamily[] families;

	protected FontRegistry() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls fill the cache only once. The clone stops
	 * callers from altering the cached array, though its elements are shared.
	 */
	public synchronized IFontFamily[] getFontFamilies() {
		if (families == null) {
			List<IFontFamily> list = new ArrayList<>();
			for (String name : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
				list.add(new FontFamily(name));
			}
			families = list.toArray(new IFontFamily[list.size()]);
		}
		return families.clone();
	}
}
