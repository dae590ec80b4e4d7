/*
 * Reads a PKCS#15 certificate object. The factory strips an outer context tag before the base
 * decoding. The common certificate attributes and the X.509 type attributes are decoded anew on
 * every getter call rather than cached. The identifier comes from the common certificate
 * attributes, and there are no subclass attributes.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A PKCS#15 certificate object (an X.509 certificate entry of EF.CDF).
 */
public class CertificateObject extends Pkcs15Object {

	public static class Factory extends Pkcs15Object.Factory<CertificateObject> {

		@Override
		protected CertificateObject basicCreate(ASN1Encodable value) throws ObjectCreationException {
			// Only an outer tag is removed; the content goes to the base factory without a
			// SEQUENCE check.
			if (value instanceof ASN1TaggedObject) {
				value = ((ASN1TaggedObject) value).getObject();
			}
			return super.basicCreate(value);
		}
	}

	public static final Factory FACTORY = new Factory();

	public CertificateObject() {
		super();
	}

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonCertificateAttributes();
	}

	public CommonCertificateAttributes getCommonCertificateAttributes() {
		return CommonCertificateAttributes.FACTORY.create(baseGetClassAttributes());
	}

	@Override
	public Identifier getIdentifier() {
		return getCommonCertificateAttributes().getIdentifier();
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		return null;
	}

	@Override
	public ASN1Based getTypeAttributes() {
		return getX509CertificateAttributes();
	}

	public X509CertificateAttributes getX509CertificateAttributes() {
		return X509CertificateAttributes.FACTORY.create(baseGetTypeAttributes());
	}
}
