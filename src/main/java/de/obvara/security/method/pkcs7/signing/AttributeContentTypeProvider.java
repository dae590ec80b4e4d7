/*
 * Supplies the content-type attribute by copying the content type of the encapsulated content from
 * the given CMS's SignedData; the other arguments are not read.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

public class AttributeContentTypeProvider implements IAttributeProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.method.pkcs7.signing.IAttributeProvider#getAttribute
	 * (de.obvara.asn1.cms.CMS, de.obvara.asn1.cms.SignerInfo,
	 * de.obvara.tools.digest.IDigest,
	 * de.obvara.security.method.pkcs7.signing.IPKCS7Signer)
	 */
	@Override
	public Attribute getAttribute(CMS insecureCMS, SignerInfo signerInfo,
			IDigest contentDigest, IPKCS7Signer signer) {
		// Requires the CMS to already hold SignedData with its encapsulated content info set, and
		// takes whatever content type it carries at call time.
		return AttributeContentType.create(insecureCMS.getSignedData()
				.getEncapContentInfo().getContentType());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.method.pkcs7.signing.IAttributeProvider#
	 * isToBeSigned()
	 */
	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
