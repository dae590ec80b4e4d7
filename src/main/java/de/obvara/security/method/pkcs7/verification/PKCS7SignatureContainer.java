/*
 * Adapts a PKCS7Signature to the generic signature container API, exposing one PKCS7SignatureEntry
 * per SignerInfo. Entries are created lazily on first request and cached until clearCaches resets
 * them. Bytes, signed content and signer count are read straight from the wrapped signature on
 * each call.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.pkcs7.Pkcs7SignatureContainerValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The specific container implementation for a PKCS7 (CMS) signature.
 * 
 */
public class PKCS7SignatureContainer extends CMSBasedSignatureContainer {

	/**
	 * The same CMS object is passed to the superclass, so both views operate on one parsed
	 * structure.
	 */
	private PKCS7Signature pkcs7Signature;

	/**
	 * Null means not built yet; getEntries fills it, and clearCaches sets it back to null.
	 */
	private List<PKCS7SignatureEntry> signatureEntries;

	public PKCS7SignatureContainer(CMS cms) {
		this(new PKCS7Signature(cms));
	}

	public PKCS7SignatureContainer(PKCS7Signature pkcs7Signature) {
		super(pkcs7Signature.getCMS());
		this.pkcs7Signature = pkcs7Signature;
	}

	/**
	 * Only the entry list is dropped; the wrapped signature keeps its own cached certificates.
	 */
	@Override
	public void clearCaches() {
		signatureEntries = null;
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new Pkcs7SignatureContainerValidator();
	}

	@Override
	public byte[] getBytes() {
		return getPkcs7Signature().getBytes();
	}

	@Override
	public String getContentType() {
		return "application/pkcs7-signature"; //$NON-NLS-1$
	}

	/**
	 * Entry i refers to SignerInfo index i, so for a signature with 3 signer infos the list holds
	 * entries with ids 0, 1 and 2.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PKCS7SignatureEntry> getEntries() {
		if (signatureEntries == null) {
			signatureEntries = new ArrayList<>();
			int count = getPkcs7Signature().getSignerInfosSize();
			for (int i = 0; i < count; i++) {
				PKCS7SignatureEntry entry = new PKCS7SignatureEntry(this, i);
				signatureEntries.add(entry);
			}
		}
		return signatureEntries;
	}

	public PKCS7Signature getPkcs7Signature() {
		return pkcs7Signature;
	}

	/**
	 * The set removes duplicates: two signers that both use SHA-256 give a set of one name. A
	 * signer whose algorithm cannot be resolved contributes null.
	 */
	@Override
	public Set<String> getSignatureDigestAlgorithmsUsed() {
		Set<String> hashAlgorithms = new HashSet<>();
		for (PKCS7SignatureEntry entry : getEntries()) {
			hashAlgorithms.add(entry.getHashAlgorithmName());
		}
		return hashAlgorithms;
	}

	@Override
	public byte[] getSignedContent() {
		return getPkcs7Signature().getSignedContent();
	}

	@Override
	public int getSize() {
		return getPkcs7Signature().getSignerInfosSize();
	}

	@Override
	protected String getTypedNameDefault() {
		return "signature.p7s"; //$NON-NLS-1$
	}
}
