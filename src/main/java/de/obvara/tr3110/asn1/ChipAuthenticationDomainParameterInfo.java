/*
 * Reads a chip authentication domain parameter entry: child 1 as an AlgorithmIdentifier and an
 * optional integer key id in child 2. Its factory claims only identifiers equal to an OIDS entry.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationDomainParameterInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<ChipAuthenticationDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oidString) {
			// Prefix match plus a length test against a 21-character string, and both OIDS entries
			// are also 21 characters, so only an exact entry passes. Longer OIDs under these
			// prefixes are refused without asking super.
			if (oidString.startsWith(OIDS[0]) || oidString.startsWith(OIDS[1])) {
				return oidString.length() == "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(oidString);
		}

	}

	public static final String[] OIDS = { "0.4.0.127.0.7.2.2.3.1", "0.4.0.127.0.7.2.2.3.2" };

	static public final ChipAuthenticationDomainParameterInfo.Factory FACTORY = new ChipAuthenticationDomainParameterInfo.Factory();

	public AlgorithmIdentifier getDomainParameter() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public Integer getKeyId() {
		final ASN1ValueHolder valueHolder = getValueHolder().getChild(2);
		if (valueHolder == null) {
			return null;
		}
		// An absent child 2 yields null, and BigInteger.intValue keeps only the low 32 bits.
		return valueHolder.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("domainParameter", getDomainParameter(), null);
		pp.appendMember("keyId", getKeyId(), null);
	}

}
