package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pkcs7.verification.CMSBasedSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Parses the /Contents of a PDF signature dictionary into a signature container: a detached
 * PKCS#7/CMS signature or, for the ETSI.RFC3161 sub filter, a timestamp token.
 */
public class PDFEmbeddedSignatureContainerFactory {

	private static final COSName CN_SubFilter_RFC3161 = COSName.constant("ETSI.RFC3161"); //$NON-NLS-1$

	/**
	 * The class keeps no instance state, so one shared instance serves all callers.
	 */
	private static final PDFEmbeddedSignatureContainerFactory Instance = new PDFEmbeddedSignatureContainerFactory();

	public static PDFEmbeddedSignatureContainerFactory instance() {
		return Instance;
	}

	/**
	 * The container of the signature's contents, or null when they hold no signed data.
	 */
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException {
		byte[] contents = pdSignature.getContentBytes();
		if (contents.length == 0) {
			throw new IOException("signature has no contents"); //$NON-NLS-1$
		}
		// ETSI.RFC3161 marks a document timestamp, which is read as "tsr". Every other sub filter,
		// or none at all, is read as "p7s".
		String type = CN_SubFilter_RFC3161.equals(pdSignature.cosGetSubFilter()) ? "tsr" : "p7s"; //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayLocator locator = new ByteArrayLocator(contents, "signature", type); //$NON-NLS-1$
		// the signed data of the container is the signed version: the revision the signature covers
		PDFSignatureEntry signed = new PDFSignatureEntry(pdSignature, null, null);
		// The signed revision is fetched only when the container asks for it. A revision that
		// cannot be read then yields null rather than an exception.
		return CMSBasedSignatureContainer.getSignatureContainer((ILocatorSupport) () -> {
			try {
				return signed.getSignedDocument();
			} catch (IOException e) {
				return null;
			}
		}, locator);
	}
}
