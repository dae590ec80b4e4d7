/*
 * Builds a commitment-type attribute for a signature. Each ICommitmentTypeIndication becomes a
 * CommitmentTypeIndication holding its OID and one qualifier element per IQualifier, added in list
 * order. getAttribute does not read its CMS, signer info, digest or signer arguments.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeCommitmentType;
import de.obvara.asn1.cms.attr.CommitmentTypeIndication;
import de.obvara.asn1.cms.attr.CommitmentTypeQualifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttributeCommitmentTypeProvider implements IAttributeProvider {

	private List<ICommitmentTypeIndication> commitmentTypeIndications;

	public AttributeCommitmentTypeProvider(
			List<ICommitmentTypeIndication> commitmentTypeIndications) {
		super();
		this.commitmentTypeIndications = commitmentTypeIndications;
	}

	protected CommitmentTypeIndication createCommitmentTypeIndication(
			ICommitmentTypeIndication source) {
		CommitmentTypeIndication commitmentTypeIndication = CommitmentTypeIndication.FACTORY
				.createNew();
		commitmentTypeIndication.setCommitmentTypeId(source.getOID());
		// Only the qualifier's OID is carried over, and its qualifier value is explicitly set to
		// null.
		for (IQualifier qualifier : source.getQualifiers()) {
			CommitmentTypeQualifier commitmentTypeQualifier = CommitmentTypeQualifier.FACTORY
					.createNew();
			commitmentTypeQualifier.setCommitmentTypeIdentifier(qualifier
					.getOID());
			commitmentTypeQualifier.setQualifier(null);
			commitmentTypeIndication
					.addCommitmentTypeQualifier(commitmentTypeQualifier);
		}
		return commitmentTypeIndication;
	}

	@Override
	public Attribute getAttribute(CMS insecurecms, SignerInfo signerInfo,
			IDigest contentDigest, IPKCS7Signer signer) throws IOException {
		AttributeCommitmentType attribute = AttributeCommitmentType.FACTORY
				.createNew();
		// Iterates a copy made by the getter and builds a fresh attribute on every call.
		for (ICommitmentTypeIndication source : getCommitmentTypeIndications()) {
			attribute
					.addCommitmentTypeIndication(createCommitmentTypeIndication(source));
		}
		return attribute;
	}

	public List<ICommitmentTypeIndication> getCommitmentTypeIndications() {
		// Returns a new ArrayList each time, so callers cannot alter the provider's list through
		// it; the elements themselves are shared.
		return new ArrayList<ICommitmentTypeIndication>(
				commitmentTypeIndications);
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
