package com.rentatix.document.text;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A plain text document; saving writes the text in its encoding.
 */
public class TextDocument extends CommonDocument<Text> implements ITextDocument<Text> {

	public TextDocument(IDocumentType type, ILocator locator, Text text) {
		super(type, locator, text);
	}

	public Text getText() {
		return getImpl();
	}

	/**
	 * Writes the text to the locator.
	 */
	public void write(ILocator locator) throws IOException {
		// A new stream is opened for each call and is closed even when writing fails.
		OutputStream out = locator.getOutputStream();
		try {
			// A byte order mark skipped on reading is not written back, since the UTF-8, UTF-16BE
			// and UTF-16LE encoders emit none.
			out.write(getText().getBytes());
		} finally {
			out.close();
		}
	}
}
