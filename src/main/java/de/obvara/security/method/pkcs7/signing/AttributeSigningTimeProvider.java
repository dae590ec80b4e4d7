/*
 * Adds a signed 'signingTime' attribute whose value is the current time from DateEnvironment,
 * encoded as a UTCTime; none of the method's arguments are used.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningTime;
import de.obvara.asn1.common.Attribute;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.IDigest;

import org.bouncycastle.asn1.ASN1UTCTime;

/**
 * A {@link IAttributeProvider} that will add a 'signingTime' attribute for the
 * signed attributes in a generated CMS.
 *
 */
public class AttributeSigningTimeProvider implements IAttributeProvider {

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer) {
		AttributeSigningTime attribute = (AttributeSigningTime) AttributeSigningTime.FACTORY
				.createNew();
		// The time comes from DateEnvironment, not straight from the system clock, so whatever
		// DateEnvironment.get supplies decides the signing time.
		DateEnvironment environment = DateEnvironment.get();
		// UTCTime has a two-digit year, so only the range of years that format can express is
		// represented.
		attribute.setTime(new ASN1UTCTime(environment.now()));
		return attribute;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
