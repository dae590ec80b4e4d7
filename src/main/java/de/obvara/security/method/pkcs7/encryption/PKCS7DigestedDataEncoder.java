/*
 * Builds a CMS DigestedData structure. The input is first wrapped as plain Data and then read
 * again to compute a digest with the configured digester. The Data, the digest bytes and the
 * digest algorithm identifier are then combined with version 0.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Digest;
import de.obvara.asn1.cms.DigestedData;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * A digest encoder
 * 
 * 
 */
public class PKCS7DigestedDataEncoder extends CommonPKCS7Encoder {

	private final IDigester digester;

	public PKCS7DigestedDataEncoder(IDigester digester) {
		super();
		this.digester = digester;
	}

	public IDigester getDigester() {
		return digester;
	}

	@Override
	public CMS process(ILocator input) throws EncryptorException {
		// The input locator is opened twice, once here and once for the digest below, so it must
		// supply the same content on a second getInputStream call.
		CMS cms = (new PKCS7DataEncoder()).process(input);
		IDigest digest = null;
		InputStream is = null;
		try {
			is = input.getInputStream();
			digest = DigestTools.digest(getDigester(), is);
		} catch (IOException e) {
			throw new EncryptorException(e);
		} finally {
			StreamTools.close(is);
		}
		CMS result = CMS.FACTORY.createNew();
		de.obvara.asn1.cms.DigestedData digestedData = DigestedData.FACTORY
				.createNew();
		digestedData.setContentInfo(cms);
		digestedData.setDigest(Digest.create(digest.getBytes()));
		// The algorithm OID is looked up from the name the computed digest reports, not from the
		// digester object.
		digestedData.setDigestAlgorithm(AlgorithmIdentifier
				.create(DigestAlgorithm.lookupOID(digest.getAlgorithmName())));
		digestedData.setVersion(Version.create(0));
		result.setDigestedData(digestedData);
		return result;
	}

}
