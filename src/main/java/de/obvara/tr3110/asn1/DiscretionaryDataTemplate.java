package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * A discretionary data template of TR-03110 ([APPLICATION 19] constructed, tag 73): an OID and
 * its data objects (certificate extensions, authentication data).
 */
public class DiscretionaryDataTemplate extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DiscretionaryDataTemplate> {

		@Override
		public boolean isExplicit() {
			// Implicit, so tag 73 replaces the SEQUENCE tag instead of wrapping it.
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	public DiscretionaryDataTemplate() {
		super();
	}

	/**
	 * The OID of the template, or <code>null</code>.
	 */
	public String getIdentifier() {
		try {
			// The first element must be the OID. A missing child or any other type ends in null
			// instead of an exception.
			return getValueHolder().getChild().getChild(0).toDERObjectIdentifier().getId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("identifier", getIdentifier(), null); //$NON-NLS-1$
		pp.appendValue(toASN1Primitive());
	}
}
