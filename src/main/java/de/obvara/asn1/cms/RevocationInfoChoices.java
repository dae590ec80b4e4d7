/*
 * Collects CRLs and other revocation formats in one holder and tells them apart by tagging: CRLs
 * are added untagged and other formats under an implicit [1] tag. Each getter walks all children
 * and keeps only its own kind, in stored order.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.crl.CertificateList;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * RevocationInfoChoices ::= SET OF RevocationInfoChoice
 * <p>
 * RevocationInfoChoice ::= CHOICE { crl CertificateList, other [1] IMPLICIT
 * OtherRevocationInfoFormat }
 * </p>
 */
public class RevocationInfoChoices extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<RevocationInfoChoices> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder(true);
		}
	}

	public static final Factory FACTORY = new Factory();

	public RevocationInfoChoices() {
		super();
	}

	public void add(CertificateList crl) {
		getValueHolder().addChild(crl);
	}

	public void add(OtherRevocationInfoFormat other) {
		// The false flag makes [1] implicit, the form getOtherRevocationInfo undoes.
		getValueHolder().addChild(new ASN1TaggedHolder(false, 1, other));
	}

	/**
	 * The CRLs.
	 */
	public List<CertificateList> getCertificateLists() {
		List<CertificateList> result = new ArrayList<CertificateList>();
		for (ASN1ValueHolder child : getValueHolder()) {
			// Every untagged child is read as a CRL.
			if (!child.isTagged()) {
				result.add(CertificateList.FACTORY.create(child));
			}
		}
		return result;
	}

	/**
	 * The other revocation information (OCSP responses as
	 * {@link OCSPRevocationInfo}).
	 */
	public List<OtherRevocationInfoFormat> getOtherRevocationInfo() {
		List<OtherRevocationInfoFormat> result = new ArrayList<OtherRevocationInfoFormat>();
		for (ASN1ValueHolder child : getValueHolder()) {
			// Only tag 1 is accepted, so tagged children with any other number appear in neither
			// list.
			if (child instanceof ASN1TaggedHolder && ((ASN1TaggedHolder) child).getTagNo() == 1) {
				ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(child.toASN1Primitive());
				// The implicit tag is undone by reading a sequence with explicit false, and the
				// base factory may return an OCSP subclass instance for OCSP entries.
				result.add(OtherRevocationInfoFormat.FACTORY.create(ASN1Sequence.getInstance(tagged,
						false)));
			}
		}
		return result;
	}
}
