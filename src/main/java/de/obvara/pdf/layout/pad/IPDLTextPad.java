package de.obvara.pdf.layout.pad;

import de.obvara.pdf.content.common.CSCreator;

/**
 * Laid out text that can be written into a content stream.
 */
public interface IPDLTextPad {

	/**
	 * Write the text (text operators; the caller brackets them with BT and ET).
	 */
	public void writeOn(CSCreator creator);
}
