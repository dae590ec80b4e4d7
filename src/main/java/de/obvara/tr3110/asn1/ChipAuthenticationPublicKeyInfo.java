/*
 * Reads a chip authentication public key entry, printing child 1 as the raw key structure and
 * child 2 as an optional integer key id.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationPublicKeyInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<ChipAuthenticationPublicKeyInfo> {

		@Override
		public boolean isFactoryFor(String oidString) {
			// Any OID under this prefix matches, whatever its length, before super is consulted.
			if (oidString.startsWith("0.4.0.127.0.7.2.2.1")) {
				return true;
			}
			return super.isFactoryFor(oidString);
		}

	}

	static public final ChipAuthenticationPublicKeyInfo.Factory FACTORY = new ChipAuthenticationPublicKeyInfo.Factory();

	public Integer getKeyId() {
		final ASN1ValueHolder valueHolder = getValueHolder().getChild(2);
		if (valueHolder == null) {
			return null;
		}
		// An absent child 2 gives null, and larger integers keep only their low 32 bits.
		return valueHolder.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("chipAuthenticationPublicKey", getValueHolder().getChild(1), null);
		pp.appendMember("keyId", getKeyId(), null);
	}

}
