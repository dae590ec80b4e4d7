/*
 * Writes a ShapeStyleRegistryImpl as XML through a SAX ContentHandler: a styles element holds one
 * entry per registered style, each with an id element and an empty shapeStyle element whose
 * attributes carry border color, inner color and border width as strings. The static helpers turn
 * colors and floats into those attribute strings and parse them back, returning null or a default
 * on blank or malformed text.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.serialize.SerializationContext;
import de.obvara.tools.serialize.xml.XMLSerializer;
import de.obvara.tools.string.Converter;
import de.obvara.tools.swt.ShapeStyle;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ShapeStyleSerializer extends XMLSerializer {

	public static Color toColor(String color) {
		if (color == null || color.trim().length() == 0) {
			return null;
		}
		// Only exactly three floats are accepted; they go to the float Color constructor, which
		// takes components in 0..1 and throws for values outside that range.
		float[] data = Converter.asFloatArray(color);
		if (data == null || data.length != 3) {
			return null;
		}
		return new Color(data[0], data[1], data[2]);
	}

	public static float toFloat(String value, float defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String toString(Color color) {
		if (color == null) {
			return "";
		}
		// getRGBColorComponents drops alpha, so three components in 0..1 are written, which is the
		// form toColor reads back.
		return PreferencesTools.toString(color.getRGBColorComponents(null));
	}

	public static String toString(float v) {
		return String.valueOf(v);
	}

	public ShapeStyleSerializer(SerializationContext ctx) {
		super(ctx);
	}

	public ShapeStyleSerializer(SerializationContext ctx, boolean initMode) {
		super(ctx, initMode);
	}

	public void serialize(Object object, ContentHandler handler)
			throws SAXException, IOException {
		// Anything other than a registry fails here with a ClassCastException.
		serialize((ShapeStyleRegistryImpl) object, handler);
	}

	protected void serialize(ShapeStyleRegistryImpl reg, ContentHandler handler)
			throws SAXException, IOException {
		doStartElement(handler, "styles", ATTRS_EMPTY);
		for (Iterator it = reg.getShapeStyles().iterator(); it.hasNext();) {
			ShapeStyleRegistryImpl.Entry entry = (ShapeStyleRegistryImpl.Entry) it
					.next();
			serialize(entry.getId(), entry.getStyle(), handler);
		}
		doEndElement(handler, "styles");
	}

	protected void serialize(String id, ShapeStyle style, ContentHandler handler)
			throws SAXException, IOException {
		doStartElement(handler, "entry", ATTRS_EMPTY);

		doStartElement(handler, "id", ATTRS_EMPTY);
		doCharacters(handler, id);
		doEndElement(handler, "id");

		// A null color becomes an empty attribute value, and toColor turns that back into null.
		AttributesImpl attrs = new AttributesImpl();
		addAttribute(attrs, "borderColor", toString(style.getBorderColor()));
		addAttribute(attrs, "innerColor", toString(style.getInnerColor()));
		addAttribute(attrs, "borderWidth",
				toString(style.getBorderWidth()));
		doStartElement(handler, "shapeStyle", attrs);
		doEndElement(handler, "shapeStyle");

		doEndElement(handler, "entry");
	}

}
