/*
 * Merges the signatures of one CMS into the CMS passed at construction, changing that target in
 * place. addSignatures rejects a source that is not SignedData. It then appends every SignerInfo
 * and every certificate of the source's SignedData to the target's SignedData.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.cms.SignerInfos;

/**
 * CMS data structure tool for extending an existing CMS structure with more
 * signatures.
 */
public class CMSExtender {
	private final CMS cms;

	public CMSExtender(CMS cms) {
		super();
		this.cms = cms;
	}

	public void addSignatures(CMS cmsToAdd) {
		if (!cmsToAdd.isSignedData()) {
			throw new IllegalArgumentException("invalid cms content type: "
					+ cmsToAdd.getContentTypeId());
		}
		// If either SignedData is null, the overload below returns without changing anything.
		addSignatures(cmsToAdd.getSignedData(), getCms().getSignedData());
	}

	protected void addSignatures(SignedData srcData, SignedData tgtData) {
		if ((srcData == null) || (tgtData == null)) {
			return;
		}
		SignerInfos srcSignerInfos = srcData.getSignerInfos();
		SignerInfos tgtSignerInfos = tgtData.getSignerInfos();
		for (int i = 0; i < srcSignerInfos.size(); i++) {
			// Entries are appended without any duplicate check, so adding the same CMS twice lists
			// its signers twice.
			tgtSignerInfos.add(srcSignerInfos.get(i));
		}
		CertificateSet srcCerts = srcData.getCertificates();
		CertificateSet tgtCerts = tgtData.getCertificates();
		// Certificates are appended the same way, including ones the target already holds.
		for (int i = 0; i < srcCerts.size(); i++) {
			tgtCerts.add(srcCerts.get(i));
		}
		tgtData.setCertificates(tgtCerts);
	}

	public CMS getCms() {
		return cms;
	}
}
