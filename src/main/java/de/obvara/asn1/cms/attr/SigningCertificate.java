/*
 * Views a SigningCertificate SEQUENCE whose child 0 is the list of certificate ids. getCerts
 * builds each entry through getCertFactory, which SigningCertificateV2 overrides to ESSCertIDv2.
 * This lets the same list logic read either kind of id.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * SigningCertificate ::= SEQUENCE { certs SEQUENCE OF ESSCertID, policies
 * SEQUENCE OF PolicyInformation OPTIONAL }
 */
public class SigningCertificate extends ASN1Based {

	public static class Factory<T extends SigningCertificate> extends ASN1Based.Factory<T> {
	}

	public static final Factory<SigningCertificate> FACTORY = new Factory<SigningCertificate>();

	public SigningCertificate() {
		super();
	}

	public void addCert(ESSCertID cert) {
		// Child 0 is the certs list; if it is missing, an empty SEQUENCE is put at index 0 before
		// the id is appended.
		ASN1ValueHolder certs = getValueHolder().getChild(0);
		if (certs == null) {
			certs = new ASN1SequenceHolder();
			getValueHolder().setChild(0, certs);
		}
		certs.addChild(cert);
	}

	/**
	 * The factory of the certificate ids.
	 */
	protected ESSCertID.Factory<? extends ESSCertID> getCertFactory() {
		return ESSCertID.FACTORY;
	}

	public List<ESSCertID> getCerts() {
		List<ESSCertID> result = new ArrayList<ESSCertID>();
		// An absent list yields an empty result, not null.
		ASN1ValueHolder certs = getValueHolder().getChild(0);
		if (certs != null) {
			for (ASN1ValueHolder cert : certs) {
				result.add(getCertFactory().create(cert));
			}
		}
		return result;
	}
}
