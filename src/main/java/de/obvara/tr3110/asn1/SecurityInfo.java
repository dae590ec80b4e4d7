package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A SecurityInfo of TR-03110 (EF.CardAccess, EF.CardSecurity): SEQUENCE { protocol OBJECT
 * IDENTIFIER, requiredData, optionalData OPTIONAL }.
 */
public class SecurityInfo extends ASN1Based {

	/**
	 * Makes the SecurityInfo of the protocols it is for.
	 */
	static public class Factory<T extends SecurityInfo> extends ASN1Based.Factory<T> {

		/**
		 * <code>true</code> when this factory makes the infos of protocol <code>oid</code>;
		 * the generic factory takes every protocol.
		 */
		public boolean isFactoryFor(String oid) {
			// Subclass factories answer false here, so each one must override this method to claim
			// its protocols.
			return getType() == SecurityInfo.class;
		}
	}

	public static final Factory<SecurityInfo> FACTORY = new Factory<SecurityInfo>();

	/**
	 * The factory for the protocol <code>oid</code> (the generic one for unknown protocols).
	 */
	@SuppressWarnings("rawtypes")
	public static Factory findFactory(String oid) {
		// Factories are checked in this order and the first match wins. The generic FACTORY is
		// left out because it would match every OID, and it serves as the fallback.
		Factory[] factories = new Factory[] { PACEInfo.FACTORY, ChipAuthenticationInfo.FACTORY,
				ChipAuthenticationDomainParameterInfo.FACTORY, ChipAuthenticationPublicKeyInfo.FACTORY,
				TerminalAuthenticationInfo.FACTORY, CardInfoLocator.FACTORY };
		for (Factory factory : factories) {
			if (factory.isFactoryFor(oid)) {
				return factory;
			}
		}
		return FACTORY;
	}

	public SecurityInfo() {
		super();
	}

	/**
	 * The protocol OID.
	 */
	public String getProtocol() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("protocol", getProtocol(), null); //$NON-NLS-1$
	}
}
