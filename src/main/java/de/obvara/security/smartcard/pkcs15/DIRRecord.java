package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * <pre>
 * DIRRecord ::= SEQUENCE {
 *     aid       OCTET STRING SIZE (1..16),
 *     odfPath   Path OPTIONAL,
 *     tokenInfo  [0] Path OPTIONAL,
 *     unusedPath [1] Path OPTIONAL
 * }
 * </pre>
 */
@SuppressWarnings("serial")
public class DIRRecord extends ASN1Based {

	static class Factory extends ASN1Based.Factory<DIRRecord> {
	}

	public static final DIRRecord.Factory FACTORY = new DIRRecord.Factory();

	@Override
	public void toString(PrettyPrinter pp) {
		// Children are printed by fixed position, so with optional fields omitted later labels can
		// refer to the wrong element.
		pp.appendMember("aid", getValueHolder().getChild(0), null);
		pp.appendMember("odfPath", getValueHolder().getChild(1), null);
		pp.appendMember("odfPath", getValueHolder().getChild(2), null);
		pp.appendMember("odfPath", getValueHolder().getChild(3), null);
	}

}
