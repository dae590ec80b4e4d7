/*
 * Wraps a PKCS7 signature container as a timestamp token. Each of the three constructors ends with
 * the container that holds the token's CMS. getEncoded returns the container's bytes.
 * getTimestampInfo parses the container's signed content into timestamp info on first use and
 * caches the result in a field.
 */
package de.obvara.security.method.pkcs7.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.common.TimestampInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class TimestampToken implements ITimestamp {

	private ITimestampInfo timestampInfo;

	private PKCS7SignatureContainer signatureContainer;

	public TimestampToken(CMS cms) {
		this(new PKCS7SignatureContainer(cms));
	}

	public TimestampToken(PKCS7Signature signature) {
		this(new PKCS7SignatureContainer(signature));
	}

	/**
	 * @param pkcs7SignatureContainer
	 *            The timestamp token as a container
	 */
	public TimestampToken(PKCS7SignatureContainer pkcs7SignatureContainer) {
		super();
		signatureContainer = pkcs7SignatureContainer;
	}

	public byte[] getEncoded() throws IOException {
		return getSignatureContainer().getBytes();
	}

	public PKCS7SignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	public ITimestampInfo getTimestampInfo() throws IOException {
		// Parsing runs at most once per successful call; if it throws, the field stays null and
		// the next call parses again.
		if (timestampInfo == null) {
			byte[] decode;
			try {
				decode = signatureContainer.getSignedContent();
				timestampInfo = TimestampInfo.parse(decode);
			} catch (GeneralSecurityException e) {
				// A GeneralSecurityException is rethrown as an IOException with the original as
				// its cause, so callers handle only IOException.
				IOException ioException = new IOException();
				ioException.initCause(e);
				throw ioException;
			}
		}
		return timestampInfo;
	}

}
