package de.obvara.pdf.xmp;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jempbox.xmp.XMPMetadata;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSStream;

/**
 * The XMP metadata of a document (the catalog's /Metadata stream), parsed by JempBox.
 */
public class XMPStructure {

	/**
	 * The metadata structure of a document.
	 */
	public static XMPStructure createFromCos(COSDocument doc) {
		return new XMPStructure(doc);
	}

	private final COSDocument doc;

	/**
	 * Nothing is cached; each getXMPMetadata call decodes and parses the stream again.
	 */
	protected XMPStructure(COSDocument doc) {
		this.doc = doc;
	}

	/**
	 * The metadata stream, or null.
	 */
	public COSStream cosGetStream() {
		return doc.getCatalog().cosGetField(COSCatalog.DK_Metadata).asStream();
	}

	/**
	 * The parsed metadata, or null when there is none or it cannot be parsed.
	 */
	public XMPMetadata getXMPMetadata() {
		COSStream stream = cosGetStream();
		if (stream == null) {
			return null;
		}
		try {
			// Runtime failures from the parser are caught as well, so a broken packet looks the
			// same as a missing one.
			return XMPMetadata.load(new ByteArrayInputStream(stream.getDecodedBytes()));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
