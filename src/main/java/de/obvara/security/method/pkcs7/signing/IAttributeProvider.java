package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * Supplies one CMS attribute built from the CMS, SignerInfo, digest and signer; isToBeSigned says
 * whether it goes into the signed or unsigned attributes.
 */
public interface IAttributeProvider {

	Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer)
			throws IOException;

	boolean isToBeSigned();
}
