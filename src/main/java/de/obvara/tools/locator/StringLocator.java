/*
 * Keeps text in memory and exposes it as UTF-8 bytes or, through getReader, directly as
 * characters. Writes collect bytes in a buffer and replace the text, decoded as UTF-8, only when
 * the stream is closed. Text access is synchronized, and null text is stored as "".
 */
package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * A locator over a string in memory (UTF-8 as bytes); writing replaces the string on close.
 */
public class StringLocator extends CommonLocator {

	private String localName;

	private String text;

	private String type;

	public StringLocator(String text, String typedName) {
		// The typed name is split once, e.g. "notes.txt" into "notes" and "txt".
		this(text, localNameOf(typedName), typeOf(typedName));
	}

	public StringLocator(String text, String localName, String type) {
		super();
		this.text = text == null ? "" : text; //$NON-NLS-1$
		this.localName = localName;
		this.type = type;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// The text is encoded again on each call, so every stream reflects the text as it was when
		// the stream opened.
		return new ByteArrayInputStream(getText().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getLocalName() {
		return localName;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				// The text changes only on close; a stream left open leaves the old text in place.
				setText(new String(toByteArray(), StandardCharsets.UTF_8));
			}
		};
	}

	@Override
	public Reader getReader() throws IOException {
		// The no-argument reader skips bytes entirely. getReader with a named encoding instead
		// decodes the UTF-8 bytes using that encoding.
		return new StringReader(getText());
	}

	public synchronized String getText() {
		return text;
	}

	@Override
	public String getType() {
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public String getTypedName() {
		return typedNameOf(localName, type);
	}

	public synchronized void setText(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}
}
