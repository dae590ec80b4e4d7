/*
 * Reads a chip authentication entry with a required integer version in child 1 and an optional key
 * id in child 2. Its factory takes OIDs strictly longer than the two bare prefixes, the
 * counterpart of the domain-parameter factory, which takes only the bare ones.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class ChipAuthenticationInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<ChipAuthenticationInfo> {

		@Override
		public boolean isFactoryFor(String oidString) {
			// Example: "0.4.0.127.0.7.2.2.3.1.2" starts with the first prefix and is longer, so it
			// is accepted. The bare prefix itself is refused without consulting super.
			if (oidString.startsWith("0.4.0.127.0.7.2.2.3.1") || oidString.startsWith("0.4.0.127.0.7.2.2.3.2")) {
				return oidString.length() > "0.4.0.127.0.7.2.2.3.1".length();
			}
			return super.isFactoryFor(oidString);
		}

	}

	public static final String[] OIDS = { "0.4.0.127.0.7.2.2.3.1.1", "0.4.0.127.0.7.2.2.3.1.2", "0.4.0.127.0.7.2.2.3.1.3", "0.4.0.127.0.7.2.2.3.1.4", "0.4.0.127.0.7.2.2.3.2.1", "0.4.0.127.0.7.2.2.3.2.2", "0.4.0.127.0.7.2.2.3.2.3", "0.4.0.127.0.7.2.2.3.2.4" };

	static public final ChipAuthenticationInfo.Factory FACTORY = new ChipAuthenticationInfo.Factory();

	public Integer getKeyId() {
		final ASN1ValueHolder valueHolder = getValueHolder().getChild(2);
		if (valueHolder == null) {
			return null;
		}
		return valueHolder.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		// Unlike getKeyId there is no null check, so child 1 must be present.
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("version", getVersion(), null);
		pp.appendMember("keyId", getKeyId(), null);
	}

}
