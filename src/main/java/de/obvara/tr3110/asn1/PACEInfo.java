package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * PACEInfo of TR-03110: SEQUENCE { protocol (id-PACE ...), version INTEGER, parameterId INTEGER
 * OPTIONAL }.
 */
public class PACEInfo extends SecurityInfo {

	static public class Factory extends SecurityInfo.Factory<PACEInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.4.")) { //$NON-NLS-1$
				// Only OIDs longer than the 4.1 arc count. For example, 0.4.0.127.0.7.2.2.4.2.2
				// matches, while 0.4.0.127.0.7.2.2.4.2 has the same length as 4.1 and falls
				// through to the generic check.
				return oid.length() > "0.4.0.127.0.7.2.2.4.1".length(); //$NON-NLS-1$
			}
			return super.isFactoryFor(oid);
		}
	}

	static public final Factory FACTORY = new Factory();

	public PACEInfo() {
		super();
	}

	/**
	 * The standardized domain parameter id, or <code>null</code> when absent.
	 */
	public Integer getParameterId() {
		// parameterId is the optional third element. With fewer than three children it is absent.
		if (size() < 3) {
			return null;
		}
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		return holder == null ? null : holder.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("version", getVersion(), null); //$NON-NLS-1$
		pp.appendMember("parameterId", getParameterId(), null); //$NON-NLS-1$
	}
}
