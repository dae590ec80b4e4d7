package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.RDNSequence;
import de.obvara.tools.string.PrettyPrinter;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class X509CertificateAttributes extends AbstractValueObjectHolder {

	static class Factory extends ASN1Based.Factory<X509CertificateAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The issuer of the certificate.
	 * 
	 * @return The issuer of the certificate.
	 */
	public RDNSequence getIssuer() {
		// The issuer comes from the child of a context tag 0 searched from index 1, with the tag
		// taken as implicit.
		ASN1ValueHolder tag = getValueHolder().getNextTaggedGetChild(1, 0, false);
		// If the tag is absent, the null holder is passed straight to the factory.
		return RDNSequence.FACTORY.create(tag);
	}

	/**
	 * @return The serial number of the certificate.
	 */
	public BigInteger getSerialNumber() {
		// Returns null when no INTEGER follows index 0.
		ASN1ValueHolder tag = getValueHolder().getNextTyped(1, ASN1Integer.class);
		return tag == null ? null : tag.toDERInteger().getValue();
	}

	/**
	 * The subject of the certificate.
	 * 
	 * @return The subject of the certificate.
	 */
	public RDNSequence getSubject() {
		// The subject is the first SEQUENCE after index 0. If it is absent, a null holder is
		// handed to the factory.
		ASN1ValueHolder tag = getValueHolder().getNextTyped(1, ASN1Sequence.class);
		return RDNSequence.FACTORY.create(tag);
	}

	@Override
	public void toString(PrettyPrinter out) {
		super.toString(out);
		out.appendMember("subject", getSubject(), null);
		out.appendMember("issuer", getIssuer(), null);
		out.appendMember("serialNumber", getSerialNumber(), null);
	}
}
