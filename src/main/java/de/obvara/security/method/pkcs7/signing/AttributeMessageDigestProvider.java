/*
 * Supplies the message-digest attribute from the bytes of the supplied content digest, without
 * reading the CMS, signer info or signer.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

public class AttributeMessageDigestProvider implements IAttributeProvider {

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
		// Only the raw digest bytes go in; the digest's algorithm name is not carried by this
		// attribute.
		return AttributeMessageDigest.create(contentDigest.getBytes());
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
