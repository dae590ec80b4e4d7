package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.cos.COSObject;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Common base of the entries of a {@link PDFSignatureContainer}: one signature dictionary of the
 * document with the revision it signs.
 */
public abstract class PDFSignatureContainerEntry implements ISignatureContainerEntry {

	private static final COSName CN_DSS = COSName.constant("DSS"); //$NON-NLS-1$

	private static final COSName CN_Certs = COSName.constant("Certs"); //$NON-NLS-1$

	private static final COSName CN_CRLs = COSName.constant("CRLs"); //$NON-NLS-1$

	private final PDSignature pdSignature;

	private final Map<Object, Object> attributes = new HashMap<>();

	protected PDFSignatureContainerEntry(PDSignature pdSignature) {
		this.pdSignature = pdSignature;
	}

	/**
	 * The end of the signed bytes (offset plus length of the last byte range pair), -1 without a
	 * byte range.
	 */
	public long getByteRangeEnd() {
		COSArray byteRange = pdSignature.cosGetByteRange();
		// Fewer than two entries cannot form an offset/length pair.
		if (byteRange == null || byteRange.size() < 2) {
			return -1;
		}
		long end = 0;
		// The end is the largest offset plus length over all pairs, so the pairs need not be in
		// order. For example, [0 840 960 240] gives max(840, 1200) = 1200. An odd trailing element
		// is ignored.
		for (int i = 0; i + 1 < byteRange.size(); i += 2) {
			end = Math.max(end, byteRange.get(i).asNumber().longValue() + byteRange.get(i + 1).asNumber().longValue());
		}
		return end;
	}

	/**
	 * The validation data (certificates, CRLs) the document keeps in its document security store
	 * (/DSS of the catalog), or null when it has none.
	 */
	public IExtendedValidationData getExtendedValidationData() {
		COSObject dss = getDoc().getCatalog().cosGetField(CN_DSS);
		if (dss == null || dss.asDictionary() == null) {
			return null;
		}
		List<IX509PublicKeyCertificate> certs = new ArrayList<>();
		List<IX509CRL> crls = new ArrayList<>();
		IX509CertificateFactory factory = X509CertificateFactory.get();
		// Non-stream entries are already dropped by streams(). Each entry that fails to parse is
		// skipped on its own, so one bad entry does not discard the rest of the store.
		for (byte[] bytes : streams(dss.asDictionary().get(CN_Certs))) {
			try {
				certs.add(factory.createPublicKeyCertificate(new ByteArrayInputStream(bytes)));
			} catch (Exception e) {
				// skip what does not parse
			}
		}
		for (byte[] bytes : streams(dss.asDictionary().get(CN_CRLs))) {
			try {
				crls.add(factory.createCRL(new ByteArrayInputStream(bytes)));
			} catch (Exception e) {
				// skip what does not parse
			}
		}
		// Only certificates and CRLs are read from the store; the OCSP list is always empty.
		return new ExtendedValidationData(crls.toArray(new IX509CRL[0]), new IOCSPResponse[0],
				certs.toArray(new IX509PublicKeyCertificate[0]));
	}

	private static List<byte[]> streams(COSObject array) {
		List<byte[]> result = new ArrayList<>();
		if (array != null && array.asArray() != null) {
			for (COSObject element : array.asArray()) {
				if (element.asStream() != null) {
					result.add(element.asStream().getDecodedBytes());
				}
			}
		}
		return result;
	}

	/**
	 * The attribute map is a plain HashMap, so every access to it is synchronized on the entry.
	 */
	@Override
	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public Date getCreationTime() {
		CDSDate date = pdSignature.getModified();
		// an /M that is no valid date gives no time
		return date == null || date.toCalendar() == null ? null : date.toCalendar().getTime();
	}

	public PDDocument getDoc() {
		return pdSignature.getDoc();
	}

	/**
	 * The name of the digest algorithm the signature uses, or null.
	 */
	public abstract String getHashAlgorithmName();

	@Override
	public Object getImpl() {
		return pdSignature;
	}

	public PDSignature getPDSignature() {
		return pdSignature;
	}

	/**
	 * The first signature reference whose transform method is the given one, or null.
	 */
	public PDSignatureReference getSignatureReference(COSName transformMethod) {
		for (PDSignatureReference reference : pdSignature.getSignatureReferences()) {
			PDTransformMethod method = reference.getTransformMethod();
			// transformMethod must not be null. It is compared with the COS object of each
			// reference's method.
			if (method != null && transformMethod.equals(method.cosGetObject())) {
				return reference;
			}
		}
		return null;
	}

	/**
	 * The bytes of the revision this signature signs, as a locator.
	 */
	@Override
	public ILocator getSignedDocument() throws IOException {
		COSTools.IRevision revision = getSignedRevision();
		byte[] bytes = getDoc().cosGetDoc().stGetDoc().getBytes();
		// bytes is null for a document that was not read from bytes, so no signed revision can be
		// cut from it.
		if (revision == null || bytes == null) {
			throw new IOException("signed revision not found"); //$NON-NLS-1$
		}
		String name = getDoc().getName();
		// The signed revision is the prefix of the loaded bytes up to the revision length. For
		// example, a length of 1200 copies bytes 0 to 1199.
		return new ByteArrayLocator(Arrays.copyOf(bytes, (int) revision.getLength()),
				name == null ? "signed" : name, "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The revision of the document that ends at or after the signed bytes, or null.
	 */
	public COSTools.IRevision getSignedRevision() {
		long end = getByteRangeEnd();
		if (end < 0) {
			return null;
		}
		// The revision is looked up by the end offset of the byte range, so the /Contents gap
		// inside the range plays no part here.
		return COSTools.getRevision(getDoc().cosGetDoc(), end);
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}
}
