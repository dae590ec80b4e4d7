package com.rentatix.pdf.exchange.xhtml;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * How the (X)HTML importer parses its input: as well-formed XHTML (strict) or as tag soup HTML
 * that is repaired first (lenient).
 */
public class EnumParserMode extends EnumItem {

	@SuppressWarnings("unchecked")
	public static final EnumMeta META = EnumItem.getMeta(EnumParserMode.class);

	public static final EnumParserMode STRICT = new EnumParserMode("strict"); //$NON-NLS-1$

	public static final EnumParserMode LENIENT = new EnumParserMode("lenient"); //$NON-NLS-1$

	static {
		// STRICT is the mode used when none is chosen.
		STRICT.setDefault();
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EnumParserMode(String id) {
		super(id);
	}

	@Override
	public String getLabel() {
		// One key per id, e.g. "EnumParserMode.lenient".
		return Msg.getString("EnumParserMode." + getId()); //$NON-NLS-1$
	}
}
