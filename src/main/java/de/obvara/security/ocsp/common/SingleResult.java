/*
 * Wraps one Bouncy Castle OCSP single response and maps its status to the integer codes of
 * IOCSPSingleResult: unknown gives STATUS_UNKNOWN, revoked gives STATUS_REVOKED, anything else
 * STATUS_GOOD. Revocation time and reason are read only from a revoked status.
 * OCSPResponse.getSingleResult passes the matched certificate along, and extension queries go to
 * the wrapped response.
 */
package de.obvara.security.ocsp.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class SingleResult implements IOCSPSingleResult {

	public static final ILogger Log = PACKAGE.Log;

	private final SingleResp impl;

	/**
	 * Not final, and null when built by the one-argument constructor, so getCertificate then
	 * returns null.
	 */
	private IX509Certificate certificate;

	public SingleResult(SingleResp impl) {
		super();
		this.impl = impl;
	}

	public SingleResult(SingleResp impl, IX509Certificate certificate) {
		super();
		this.impl = impl;
		this.certificate = certificate;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	public Set<String> getCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl()
				.getCriticalExtensionOIDs());
	}

	/**
	 * Retrieve an extension as encoded bytes.
	 * 
	 * @param oid
	 *            The extensions OID as string.
	 * 
	 * @return The encoded bytes value of the extension or <code>null</code> if
	 *         undefined.
	 */
	public byte[] getExtensionValue(String oid) {
		try {
			Extension ext = getImpl().getExtension(
					new ASN1ObjectIdentifier(oid));
			if (ext == null) {
				return null;
			}
			// The extension's OCTET STRING is DER-encoded whole, so the bytes include its tag and
			// length, not just the inner value.
			return ext.getExtnValue().getEncoded(ASN1Encoding.DER);

		} catch (IOException e) {
			// can't happen
			throw new RuntimeException(e);
		}

	}

	public SingleResp getImpl() {
		return impl;
	}

	public Date getNextUpdate() {
		return getImpl().getNextUpdate();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return CertificateTools.toStringIdentifiers(getImpl()
				.getNonCriticalExtensionOIDs());
	}

	public int getRevocationReason() {
		Object impl = getStatusObject();
		if (impl instanceof RevokedStatus) {
			RevokedStatus status = (RevokedStatus) impl;
			if (status.hasRevocationReason()) {
				return status.getRevocationReason();
			}
		}
		// Falls back to STATUS_UNKNOWN (0) when the status is not revoked or carries no reason.
		return STATUS_UNKNOWN;
	}

	public Date getRevocationTime() {
		Object impl = getStatusObject();
		if (impl instanceof RevokedStatus) {
			return (((RevokedStatus) impl).getRevocationTime());
		}
		return null;
	}

	public int getStatus() {
		CertificateStatus status = getImpl().getCertStatus();
		if (status instanceof UnknownStatus) {
			return STATUS_UNKNOWN;
		}
		if (status instanceof RevokedStatus) {
			return STATUS_REVOKED;
		}
		// Any status that is neither unknown nor revoked counts as good, including the null that
		// Bouncy Castle uses for a good status.
		return STATUS_GOOD;
	}

	public Object getStatusObject() {
		return getImpl().getCertStatus();
	}

	public Date getThisUpdate() {
		return getImpl().getThisUpdate();
	}

	/**
	 * Test, if the OCSP single result comes with unsupported critical
	 * extensions.
	 * 
	 * @return <code>true</code> if the OCSP single result comes with
	 *         unsupported critical extensions.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		Set extensions = getImpl().getCriticalExtensionOIDs();
		// Every critical extension counts as unsupported, since none is handled here; an empty or
		// absent set gives false.
		if ((extensions != null) && !extensions.isEmpty()) {
			return true;
		}
		return false;
	}

}
