/*
 * Digester parser that turns a styles document into a ShapeStyleRegistryImpl. The parser pushes
 * itself as the root object, so the styles element is handed to setStyles. Each entry goes to the
 * registry's setStyle(Entry), the text of each id element becomes the entry's id, and each
 * shapeStyle is set on its entry.
 */
package com.rentatix.instrument.modification;

import de.obvara.tools.digester.DigesterBasedParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;

public class ShapeStyleParser
		extends DigesterBasedParser {

	static public void defineRules(final Digester digester,
			final ShapeStyleDigesterObjectFactory factory) {

		digester.addFactoryCreate("*/styles", factory); //$NON-NLS-1$
		digester.addFactoryCreate("*/entry", factory); //$NON-NLS-1$
		digester.addFactoryCreate("*/shapeStyle", factory); //$NON-NLS-1$

		digester.addSetNext("*/styles", "setStyles"); //$NON-NLS-1$ //$NON-NLS-2$
		digester.addSetNext("*/entry", "setStyle"); //$NON-NLS-1$ //$NON-NLS-2$
		digester.addBeanPropertySetter("*/id"); //$NON-NLS-1$
		digester.addSetNext("*/shapeStyle", "setStyle"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ShapeStyleDigesterObjectFactory factory;

	private ShapeStyleRegistryImpl styles;

	@Override
	protected void customizeDigester(final Digester digester) {
		super.customizeDigester(digester);
		factory = new ShapeStyleDigesterObjectFactory();
		defineRules(digester, factory);
	}

	@Override
	public Object parse(final InputStream is) throws IOException {
		// Reset so that a document without a styles element returns null rather than the result of
		// an earlier parse.
		styles = null;
		getDigester().push(this);
		super.parse(is);
		return styles;
	}

	public void setStyles(final ShapeStyleRegistryImpl styles) {
		this.styles = styles;
	}
}
