/*
 * Wraps the input's bytes unchanged in a plain CMS Data structure with version 0.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Data;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

/**
 * A simple data encoder.
 * 
 * 
 */
public class PKCS7DataEncoder extends CommonPKCS7Encoder {

	@Override
	public CMS process(ILocator input) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		Data data = Data.FACTORY.createNew();
		byte[] content;
		try {
			// The whole input is read into memory, and a read failure surfaces as an
			// EncryptorException.
			content = StreamTools.toByteArray(input.getInputStream());
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		data.setContent(content);
		data.setVersion(Version.create(0));
		cms.setData(data);
		return cms;
	}
}
