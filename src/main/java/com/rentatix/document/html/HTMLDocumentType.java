/*
 * Defines how HTML documents are created: from an existing object, as a new empty page, or by
 * reading all bytes of a locator and decoding them. The charset is the caller's "encoding"
 * argument if one is given. Otherwise it is a charset named in the first 2048 bytes, provided the
 * JVM supports it, and otherwise UTF-8. Base name, type, extension and MIME type are fixed HTML
 * values.
 */
package com.rentatix.document.html;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML document type. The encoding comes from the argument "encoding", else from the
 * document's meta charset declaration, else UTF-8.
 */
public class HTMLDocumentType extends CommonDocumentType<HTMLDocument, String> {

	public static final String ID = "com.rentatix.document.html.HTMLDocumentType"; //$NON-NLS-1$

	/**
	 * Captures the name after charset=, optionally quoted, so both a meta charset attribute and a
	 * content value such as "text/html; charset=utf-8" match.
	 */
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_\\-:.]+)", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);

	public HTMLDocumentType() {
		super();
		setId(ID);
		setExtensions("html", "htm"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected HTMLDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// A null impl gives an empty document; any other object becomes its string form.
		return new HTMLDocument(this, locator, impl == null ? "" : String.valueOf(impl)); //$NON-NLS-1$
	}

	@Override
	protected HTMLDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		byte[] bytes;
		InputStream in = locator.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The whole stream is buffered first, because the charset can only be chosen after its
			// bytes have been inspected.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			bytes = out.toByteArray();
		} finally {
			in.close();
		}
		String encoding = ArgTools.getString(args, "encoding", null); //$NON-NLS-1$
		if (encoding == null) {
			// ISO-8859-1 maps each byte to exactly one char, so the ASCII declaration can be
			// searched for before the real charset is known.
			String head = new String(bytes, 0, Math.min(bytes.length, 2048), StandardCharsets.ISO_8859_1)
					.toLowerCase(Locale.ROOT);
			Matcher m = CHARSET.matcher(head);
			// A detected name the JVM does not support falls back to UTF-8 instead of making
			// Charset.forName fail.
			encoding = m.find() && Charset.isSupported(m.group(1)) ? m.group(1) : "UTF-8"; //$NON-NLS-1$
		}
		return new HTMLDocument(this, locator, new String(bytes, Charset.forName(encoding)));
	}

	@Override
	protected HTMLDocument basicCreateNew(IArgs args) {
		// A new document is a minimal empty page with a locator created from null.
		return new HTMLDocument(this, createLocator(null), "<html><head></head><body></body></html>"); //$NON-NLS-1$
	}

	@Override
	protected String getBaseName(Object impl) {
		return "document"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return "html"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "html"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "text/html"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("HTMLDocumentType.label"); //$NON-NLS-1$
	}
}
