/*
 * Creates Digester objects from the current element name. A "styles" element becomes a registry
 * and an "entry" element becomes an Entry. A "shapeStyle" element becomes a ShapeStyle built from
 * its borderColor, innerColor and borderWidth attributes, with 0 passed as the width fallback. Any
 * other name yields null.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.swt.ShapeStyle;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class ShapeStyleDigesterObjectFactory
		extends AbstractObjectCreationFactory {

	@Override
	public Object createObject(final Attributes attributes) throws Exception {
		final String name = digester.getCurrentElementName();
		if (name.equals("styles")) { //$NON-NLS-1$
			return new ShapeStyleRegistryImpl();
		} else if (name.equals("entry")) { //$NON-NLS-1$
			return new ShapeStyleRegistryImpl.Entry();
		} else if (name.equals("shapeStyle")) { //$NON-NLS-1$
			final ShapeStyle result = new ShapeStyle();
			result.setBorderColor(ShapeStyleSerializer.toColor(attributes
					.getValue("borderColor")));
			result.setInnerColor(ShapeStyleSerializer.toColor(attributes
					.getValue("innerColor")));
			result.setBorderWidth(ShapeStyleSerializer.toFloat(attributes
					.getValue("borderWidth"), 0));
			return result;
		}
		return null;
	}

}
