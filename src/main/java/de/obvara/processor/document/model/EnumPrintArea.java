package de.obvara.processor.document.model;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The area of the paper a document is printed to: the whole paper, the area the printer can
 * print, or the paper less the borders the user sets.
 */
public class EnumPrintArea extends EnumItem {

	public static final EnumMeta<EnumPrintArea> META = getMeta(EnumPrintArea.class);

	public static final EnumPrintArea PAPER = new EnumPrintArea("paper"); //$NON-NLS-1$

	public static final EnumPrintArea PRINTER = new EnumPrintArea("printer"); //$NON-NLS-1$

	public static final EnumPrintArea USER = new EnumPrintArea("user"); //$NON-NLS-1$

	static {
		// In the static block, after the constants, so PRINTER exists when made the default.
		PRINTER.setDefault();
	}

	protected EnumPrintArea(String id) {
		super(id);
	}

	/**
	 * Identity comparison holds as the constants are the only instances.
	 */
	public boolean isPaper() {
		return this == PAPER;
	}

	public boolean isPrinter() {
		return this == PRINTER;
	}

	public boolean isUser() {
		return this == USER;
	}
}
