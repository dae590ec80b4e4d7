/*
 * Certificate body read by position from its inner sequence: profile identifier at 0, authority
 * reference at 1, public key at 2, holder reference at 3, authorization template at 4, effective
 * and expiration dates at 5 and 6, and optional extensions at 7. Each getter indexes the children
 * anew. All getters except the two extension ones assume their child exists at that index. The raw
 * getters return application-specific contents, and the date getters pass the same contents
 * through Asn1Tools.parseDate.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Calendar;

import org.bouncycastle.asn1.DERApplicationSpecific;

public class CertificateBody extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertificateBody> {

		@Override
		public boolean isExplicit() {
			return false;
		}

	}

	static public final Factory FACTORY = new Factory();

	public CertificateBody() {
		super();
	}

	/**
	 * @return The raw content of the certificate effective date.
	 */
	public byte[] getCertificateEffective() {
		// Contents are the date digit bytes without tag and length; getCertificateEffectiveDate
		// parses the same bytes.
		DERApplicationSpecific holder = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(5).getValue();
		return holder.getContents();
	}

	/**
	 * Return the certificates effective date.
	 */
	public Calendar getCertificateEffectiveDate() {
		DERApplicationSpecific certificate = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(5).getValue();
		return Asn1Tools.parseDate(certificate.getContents());
	}

	/**
	 * @return The raw content of the certificate expiration date.
	 */
	public byte[] getCertificateExpiration() {
		DERApplicationSpecific holder = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(6).getValue();
		return holder.getContents();
	}

	/**
	 * Return the certificates expiration date.
	 */
	public Calendar getCertificateExpirationDate() {
		DERApplicationSpecific certificate = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(6).getValue();
		return Asn1Tools.parseDate(certificate.getContents());
	}

	/**
	 * @return The object holding the cert extension.
	 */
	public CertificateExtensions getCertificateExtensions() {
		// Extensions sit at index 7, so a body with seven or fewer children has none and null is
		// returned rather than an error. toString passes that null on to the printer.
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		return CertificateExtensions.FACTORY.create(getValueHolder().getChild()
				.getChild(7));
	}

	/**
	 * @return The raw content of the cert extension.
	 */
	public byte[] getCertificateExtensionsBytes() {
		// Uses the same presence check as getCertificateExtensions, but returns the contents of
		// the eighth child without decoding its templates.
		if (getValueHolder().getChild().size() <= 7) {
			return null;
		}
		DERApplicationSpecific certificate = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(7).getValue();
		return certificate.getContents();
	}

	/**
	 * @return the certificate holder reference.
	 */
	public CertificateReference getCertificateHolderReference() {
		DERApplicationSpecific certificate = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(3).getValue();
		// The reference is built from the contents only, so the tag and length of the element are
		// dropped.
		return new CertificateReference(certificate.getContents());
	}

	/**
	 * @return the certificate authority reference.
	 */
	public CertificateReference getCertificationAuthorityReference() {
		DERApplicationSpecific certificate = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(1).getValue();
		return new CertificateReference(certificate.getContents());
	}

	/**
	 * Return the Certificate Holder Authorization Template (CHAT).
	 */
	public CertificateHolderAuthorizationTemplate getChat() {
		// The CHAT at index 4 is decoded by its own factory on every call.
		return CertificateHolderAuthorizationTemplate.FACTORY
				.create(getValueHolder().getChild().getChild(4));
	}

	/**
	 * @return the certificate profile identifier.
	 */
	public byte[] getProfileIdentifier() {
		DERApplicationSpecific identifier = (DERApplicationSpecific) getValueHolder()
				.getChild().getChild(0).getValue();
		return identifier.getContents();
	}

	/**
	 * The public crypto public key.
	 */
	public PublicKey getPublicKey() {
		return PublicKey.FACTORY.create(getValueHolder().getChild().getChild(2));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("CertificateProfileIdentifier",
				this.getProfileIdentifier(), null);

		printer.appendMember("CertificationAuthorityReference",
				this.getCertificationAuthorityReference(), null);

		printer.appendMember("PublicKey", this.getPublicKey(), null);
		printer.appendMember("certificatHolderReference", getCertificateHolderReference(),
				null);

		printer.appendMember("certificateHolderAuthorization",
				this.getChat(), null);

		// Both dates are printed as raw bytes, not as parsed Calendar values.
		printer.appendMember("CertificateEffectiveDate",
				getCertificateEffective(), null);
		printer.appendMember("certificateExpirationDate",
				this.getCertificateExpiration(), null);
		printer.appendMember("certificateExtensions", getCertificateExtensions(), null);
	}
}
