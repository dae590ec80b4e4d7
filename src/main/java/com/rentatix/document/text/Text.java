package com.rentatix.document.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The content of a text document: the text and the encoding it is read and written in.
 */
public class Text {

	public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	private String encoding;

	private String value;

	public Text(String value, String encoding) {
		this.value = value;
		// A null encoding becomes UTF-8 only here; setEncoding stores its argument as given, null
		// included.
		this.encoding = encoding == null ? DEFAULT_ENCODING : encoding;
	}

	/**
	 * The text in its encoding (the platform's when the encoding is not supported).
	 */
	public byte[] getBytes() {
		// A null value is written as zero bytes.
		String v = value == null ? "" : value; //$NON-NLS-1$
		try {
			return v.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name falls back to the platform charset instead of failing the
			// write.
			return v.getBytes(Charset.defaultCharset());
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public String getValue() {
		return value;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
