/*
 * Wraps a CMS SignedData sequence held in a value holder, reading and writing its members by child
 * position. A new instance starts with version 1, an empty holder for the digest algorithms, a new
 * encapsulated content info and empty signer infos, so children 0 to 3 exist. The optional tagged
 * certificates [0] and crls [1] sit between index 3 and the signer infos. The position of the
 * signer infos therefore moves, and it is found by scanning from the end for the last untagged
 * child.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;

/**
 * SignedData ::= SEQUENCE { version CMSVersion, digestAlgorithms SET OF
 * DigestAlgorithmIdentifier, encapContentInfo EncapsulatedContentInfo,
 * certificates [0] IMPLICIT CertificateSet OPTIONAL, crls [1] IMPLICIT
 * RevocationInfoChoices OPTIONAL, signerInfos SignerInfos }
 */
public class SignedData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignedData> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			holder.addChild(new ASN1Integer(1));
			holder.addChild(new ASN1SequenceHolder(true));
			holder.addChild(EncapsulatedContentInfo.FACTORY.createNew());
			holder.addChild(SignerInfos.FACTORY.createNew());
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public SignedData() {
		super();
	}

	/**
	 * The certificates or null when absent.
	 */
	public CertificateSet getCertificates() {
		// Looks for the [0] member from index 3 onward and reads it implicitly as a SET; returns
		// null when no such member is there.
		return getTaggedMember(3, 0, false, ASN1Set.class, CertificateSet.FACTORY);
	}

	/**
	 * The revocation information or null when absent.
	 */
	public RevocationInfoChoices getCrls() {
		return getTaggedMember(3, 1, false, ASN1Set.class, RevocationInfoChoices.FACTORY);
	}

	public EncapsulatedContentInfo getEncapContentInfo() {
		return EncapsulatedContentInfo.FACTORY.create(getValueHolder().getChild(2));
	}

	protected int getSignerInfosIndex() {
		ASN1ValueHolder holder = getValueHolder();
		// The scan stops at index 3 because children 0 to 2 are fixed. For example, [version,
		// algs, eci, [0]certs, infos] gives 4, and [version, algs, eci, infos] gives 3.
		for (int i = holder.size() - 1; i >= 3; i--) {
			ASN1ValueHolder child = holder.getChild(i);
			if (child != null && !child.isTagged()) {
				return i;
			}
		}
		// When no untagged child is found at index 3 or later, the index just past the end is
		// returned.
		return holder.size();
	}

	public SignerInfos getSignerInfos() {
		return SignerInfos.FACTORY.create(getValueHolder().getChild(getSignerInfosIndex()));
	}

	public void setCertificates(CertificateSet certificates) {
		// Certificates go at index 3, directly after the encapsulated content info and ahead of
		// any crls.
		setTaggedMember(3, 0, false, certificates, 3);
	}

	public void setCrls(RevocationInfoChoices crls) {
		// Crls are inserted before the signer infos, which keeps the order [0], [1], signerInfos.
		setTaggedMember(3, 1, false, crls, getSignerInfosIndex());
	}

	public void setEncapContentInfo(EncapsulatedContentInfo encapContentInfo) {
		getValueHolder().setChild(2, encapContentInfo);
	}
}
