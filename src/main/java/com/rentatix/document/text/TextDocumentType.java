/*
 * Builds a TextDocument from a locator's bytes, from a given object, or as an empty new one. Each
 * document holds a Text made of the value and the encoding name. Reading from a locator first
 * buffers every byte, then takes the encoding from the argument or from a leading byte order mark,
 * and decodes from the offset just past any mark that has to be removed. The other overrides give
 * the common base its fixed names, extensions and MIME type.
 */
package com.rentatix.document.text;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The plain text document type. The encoding comes from the argument "encoding"; without it a
 * byte order mark selects UTF-8/UTF-16, otherwise UTF-8 is used.
 */
public class TextDocumentType extends CommonDocumentType<TextDocument, Text> {

	public static final String ID = "com.rentatix.document.text.TextDocumentType"; //$NON-NLS-1$

	public TextDocumentType() {
		super();
		setId(ID);
		setExtensions("txt", "text", "log"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	protected TextDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// Any non-Text object becomes its String.valueOf form and null becomes empty text, both
		// with a null encoding.
		Text text = impl instanceof Text ? (Text) impl : new Text(impl == null ? "" : String.valueOf(impl), null); //$NON-NLS-1$
		return new TextDocument(this, locator, text);
	}

	@Override
	protected TextDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		byte[] bytes;
		InputStream in = locator.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Everything is buffered because the mark test needs the first bytes and the decode
			// needs them all.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			bytes = out.toByteArray();
		} finally {
			in.close();
		}
		String encoding = ArgTools.getString(args, "encoding", null); //$NON-NLS-1$
		int skip = 0;
		// An explicit encoding turns off mark detection, so any mark bytes are decoded along with
		// the text.
		if (encoding == null) {
			if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb
					&& (bytes[2] & 0xff) == 0xbf) {
				encoding = "UTF-8"; //$NON-NLS-1$
				// The three mark bytes are cut off. For example, EF BB BF 41 42 decodes from
				// offset 3 with length 2 to "AB".
				skip = 3;
			} else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff) {
				// the charset that reads past the mark writes it again in front of the text
				encoding = "UTF-16"; //$NON-NLS-1$
			} else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe) {
				// As with big-endian UTF-16, skip stays 0 and the charset receives the two mark
				// bytes.
				encoding = "x-UTF-16LE-BOM"; //$NON-NLS-1$
			} else {
				encoding = Text.DEFAULT_ENCODING;
			}
		}
		String value = new String(bytes, skip, bytes.length - skip, Charset.forName(encoding));
		return new TextDocument(this, locator, new Text(value, encoding));
	}

	@Override
	protected TextDocument basicCreateNew(IArgs args) {
		String encoding = ArgTools.getString(args, "encoding", null); //$NON-NLS-1$
		// The encoding is null when the argument is absent.
		return new TextDocument(this, createLocator(null), new Text("", encoding)); //$NON-NLS-1$
	}

	@Override
	protected String getBaseName(Object impl) {
		return "text"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return "txt"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "txt"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "text/plain"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("TextDocumentType.label"); //$NON-NLS-1$
	}
}
