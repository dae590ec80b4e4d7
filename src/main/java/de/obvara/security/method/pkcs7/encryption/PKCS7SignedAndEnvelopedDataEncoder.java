/*
 * Produces a CMS whose content is a single SignedAndEnvelopedData element created with version 0.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignedAndEnvelopedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;

public class PKCS7SignedAndEnvelopedDataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator locator) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		SignedAndEnvelopedData signedAndEnvelopedData = SignedAndEnvelopedData.FACTORY
				.createNew();
		// The version is fixed at 0 whatever the input is.
		signedAndEnvelopedData.setVersion(Version.create(0));

		// TODO implementation

		cms.setSignedAndEnvelopedData(signedAndEnvelopedData);
		return cms;
	}

}
