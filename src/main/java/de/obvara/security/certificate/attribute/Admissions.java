/*
 * Decodes one Admissions entry from its value holder: a tagged admission authority, a tagged
 * naming authority, and an untagged sequence of profession infos. FACTORY creates the instances,
 * and each getter decodes the value again on every call.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

public class Admissions extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<Admissions> {
	}

	public final static Admissions.Factory FACTORY = new Factory();

	public Admissions() {
		super();
	}

	public GeneralName getAdmissionAuthority() {
		// Looks up the tagged child selected by 0 and builds a GeneralName from it.
		ASN1ValueHolder nameHolder = getValueHolder()
				.getNextTaggedGetChild(0, 0, true);
		return GeneralName.FACTORY.create(nameHolder);
	}

	public NamingAuthority getNamingAuthority() {
		// Same lookup as the authority, but for the child tagged 1.
		ASN1ValueHolder name = getValueHolder()
				.getNextTaggedGetChild(0, 1, true);
		return NamingAuthority.FACTORY.create(name);
	}

	public ProfessionInfo[] getProfessionInfos() {
		int pos = 0;
		// The first element without a tag holds the profession infos; each element is turned into
		// a ProfessionInfo through its factory.
		ASN1ValueHolder sequenceHolder = getValueHolder()
				.getNextNotTagged(pos);
		return (ProfessionInfo[]) ASN1BasedTools.createAll(ProfessionInfo.FACTORY,
				sequenceHolder.iterator());
	}

}
