/*
 * Security info entry claimed by an OID prefix. It adds a version read as an integer from the
 * entry's second child, printed after the base fields.
 */
package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

public class TerminalAuthenticationInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<TerminalAuthenticationInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// Any OID starting with this prefix is claimed, longer ones included. Others fall back
			// to the base check.
			if (oid.startsWith("0.4.0.127.0.7.2.2.2")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	public static final Factory FACTORY = new Factory();

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("version", getVersion(), null);
	}

}
