/*
 * Stores and reads a certificate's trust service as a certificate attribute; getTrustService
 * returns null when none was set, with no fallback or default.
 */
package de.obvara.security.certificate;

import de.obvara.tools.attribute.Attribute;

/**
 * Helper class for {@link ITrustService}
 */
public class TrustServiceTools {

	private static final Attribute ATTR_TRUSTSERVICE = new Attribute(
			"trustBase");

	static public ITrustService getTrustService(IX509Certificate certificate) {
		ITrustService result = (ITrustService) certificate
				.getAttribute(ATTR_TRUSTSERVICE);
		return result;
	}

	static public void setTrustService(IX509Certificate certificate,
			ITrustService trustService) {
		certificate.setAttribute(ATTR_TRUSTSERVICE, trustService);
	}
}
