/*
 * Adds an unsigned 'timestamp' attribute carrying a timestamp token over the signature value. On
 * the first getAttribute call, the SignerInfo's signature bytes are hashed with the configured
 * algorithm (SHA256 by default). The hash is sent through the ITimestampCreator as a plain
 * request, and the CMS inside the returned token is cached. Later calls reuse that cached CMS, so
 * one instance returns the same token for every SignerInfo unless setTimestamp replaces it.
 * Passing null to setTimestamp forces a new request.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A {@link IAttributeProvider} that will add a 'timestamp' attribute for the
 * unsigned attributes in a generated CMS.
 *
 */
public class AttributeTSPProvider implements IAttributeProvider {
	private final ITimestampCreator timestampCreator;
	/**
	 * This name is passed to DigestTools.createDigester; a change only matters if it is made
	 * before a token is requested.
	 */
	private String digestAlgorithmName = "SHA256";
	/**
	 * The cached token; it can also be set from outside, which skips the service call entirely.
	 */
	private CMS timestamp;

	public AttributeTSPProvider(ITimestampCreator timestampCreator) {
		super();
		this.timestampCreator = timestampCreator;
	}

	protected Attribute createAttribute() {
		AttributeTimestamp timestamp = (AttributeTimestamp) AttributeTimestamp.FACTORY
				.createNew();
		// This reads the field, not the local variable of the same name, so createTimestamp or
		// setTimestamp must have filled it first.
		timestamp.addTimestamp(this.timestamp);
		return timestamp;
	}

	protected void createTimestamp(CMS cms, SignerInfo signerInfo) throws IOException {
		// The signature value, not the content digest, is what gets timestamped.
		byte[] signature = signerInfo.getSignature().getBytes();
		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithmName());
		} catch (NoSuchAlgorithmException e) {
			// An unsupported algorithm name surfaces as an IOException that keeps the original
			// message and cause.
			throw new IOException(e.getMessage(), e);
		}
		IDigest signatureDigest = digester.digest(signature);
		ITimestamp timestamp;
		try {
			timestamp = getTimestampCreator().createTimestamp(
					new PlainTimestampRequest(signatureDigest)).getTimestamp();
		} catch (SecurityApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
		// The cast requires the service to return a PKCS7SignatureContainer; any other container
		// type throws ClassCastException.
		PKCS7SignatureContainer signatureContainer = (PKCS7SignatureContainer) timestamp
				.getSignatureContainer();
		this.timestamp = signatureContainer.getCms();
		if (this.timestamp == null) {
			// The message names the service's device, which helps tell services apart when several
			// are configured.
			throw new IOException("Timestamp service '"
					+ getTimestampCreator().getDevice()
					+ "' returned empty timestamp.");
		}
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest,
			IPKCS7Signer signer) throws IOException {
		// A token is only requested when none is cached, so repeated calls hit the service once.
		if (timestamp == null) {
			createTimestamp(cms, signerInfo);
		}
		return createAttribute();
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public CMS getTimestamp() {
		return timestamp;
	}

	public ITimestampCreator getTimestampCreator() {
		return timestampCreator;
	}

	@Override
	public boolean isToBeSigned() {
		// false places the attribute in the unsigned set; it can only be built after the signature
		// value exists.
		return false;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

	public void setTimestamp(CMS timestamp) {
		this.timestamp = timestamp;
	}

}
