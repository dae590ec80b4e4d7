package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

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

	public void addDigestAlgorithm(AlgorithmIdentifier algorithm) {
		for (AlgorithmIdentifier existing : getDigestAlgorithms()) {
			if (existing.getAlgorithm().equals(algorithm.getAlgorithm())) {
				return;
			}
		}
		getValueHolder().getChild(1).addChild(algorithm);
	}

	/**
	 * The certificates or null when absent.
	 */
	public CertificateSet getCertificates() {
		return getTaggedMember(3, 0, false, ASN1Set.class, CertificateSet.FACTORY);
	}

	/**
	 * The revocation information or null when absent.
	 */
	public RevocationInfoChoices getCrls() {
		return getTaggedMember(3, 1, false, ASN1Set.class, RevocationInfoChoices.FACTORY);
	}

	public List<AlgorithmIdentifier> getDigestAlgorithms() {
		List<AlgorithmIdentifier> result = new ArrayList<AlgorithmIdentifier>();
		ASN1ValueHolder algorithms = getValueHolder().getChild(1);
		if (algorithms != null) {
			for (ASN1ValueHolder child : algorithms) {
				result.add(AlgorithmIdentifier.FACTORY.create(child));
			}
		}
		return result;
	}

	public EncapsulatedContentInfo getEncapContentInfo() {
		return EncapsulatedContentInfo.FACTORY.create(getValueHolder().getChild(2));
	}

	protected int getSignerInfosIndex() {
		ASN1ValueHolder holder = getValueHolder();
		for (int i = holder.size() - 1; i >= 3; i--) {
			ASN1ValueHolder child = holder.getChild(i);
			if (child != null && !child.isTagged()) {
				return i;
			}
		}
		return holder.size();
	}

	public SignerInfos getSignerInfos() {
		return SignerInfos.FACTORY.create(getValueHolder().getChild(getSignerInfosIndex()));
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setCertificates(CertificateSet certificates) {
		setTaggedMember(3, 0, false, certificates, 3);
	}

	public void setCrls(RevocationInfoChoices crls) {
		setTaggedMember(3, 1, false, crls, getSignerInfosIndex());
	}

	public void setEncapContentInfo(EncapsulatedContentInfo encapContentInfo) {
		getValueHolder().setChild(2, encapContentInfo);
	}

	public void setSignerInfos(SignerInfos signerInfos) {
		getValueHolder().setChild(getSignerInfosIndex(), signerInfos);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
