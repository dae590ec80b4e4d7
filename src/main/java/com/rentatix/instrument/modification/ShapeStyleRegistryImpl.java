/*
 * Registry of shape styles keyed by id, filled either by setStyle calls or by ShapeStyleParser
 * through Entry objects. Styles are copied when stored, and getShapeStyles builds a new list of id
 * and style pairs on each call.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.swt.ShapeStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShapeStyleRegistryImpl implements IShapeStyleRegistry {

	/* default behaviour */
	static private int[] DEFAULT_BORDERCOLOR = { 0, 0, 0 };

	static private float DEFAULT_BORDERWIDTH = 1.0f;

	static private int[] DEFAULT_FILLCOLOR = null;

	static private final String PREF_BORDERCOLOR = "borderColor";

	static private final String PREF_BORDERWIDTH = "borderWidth";

	static private final String PREF_FILLCOLOR = "fillColor";

	static private final String PREF_STYLES = "styles";

	private ShapeStyle shapeStyleTemplate = new ShapeStyle();

	/**
	 * Maps id strings to ShapeStyle; storing a second style under the same id replaces the first.
	 */
	private Map shapeStyles = new HashMap();

	protected ShapeStyleRegistryImpl() {
		super();
	}

	@SuppressWarnings("unchecked")
	public List getShapeStyles() {
		// The order of the list follows HashMap iteration, so it is unspecified.
		final List result = new ArrayList();
		for (final Iterator i = shapeStyles.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final String id = (String) entry.getKey();
			final ShapeStyle shapeStyle = (ShapeStyle) entry.getValue();
			final Entry e = new Entry();
			e.id = id;
			// Entries hold the stored instances themselves, not copies.
			e.style = shapeStyle;
			result.add(e);
		}
		return result;
	}

	@Override
	public ShapeStyle getStyle(final String key) {
		return (ShapeStyle) shapeStyles.get(key);
	}

	@Override
	public ShapeStyle getStyle(final String key, final ShapeStyle deflt) {
		// Falls back to deflt only for keys that were never stored.
		ShapeStyle result = getStyle(key);
		if (result == null) {
			result = deflt;
		}
		return result;
	}

	/**
	 * Called by the parser for each parsed entry.
	 */
	public void setStyle(final Entry e) {
		setStyle(e.id, e.style);
	}

	@Override
	public void setStyle(final String key, final ShapeStyle shapeStyle) {
		// Copying keeps later changes to the caller's style out of the registry.
		shapeStyles.put(key, shapeStyle.copy());
	}

	/**
	 * Id and style pair that the parser fills and that getShapeStyles returns.
	 */
	public static class Entry {

		private String id;

		private ShapeStyle style;

		public Entry() {
			super();
		}

		public Entry(final String id, final ShapeStyle style) {
			super();
			this.id = id;
			this.style = style;
		}

		public String getId() {
			return id;
		}

		public ShapeStyle getStyle() {
			return style;
		}

		public void setId(final String id) {
			this.id = id;
		}

		public void setStyle(final ShapeStyle style) {
			this.style = style;
		}
	}
}
