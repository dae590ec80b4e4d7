/*
 * Reads an ASN.1 sequence as admission data: an optional leading authority name, followed by a
 * sequence of Admissions entries. Instances come from FACTORY, which binds them to a value holder
 * that both getters read.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;

public class AdmissionSyntax extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AdmissionSyntax> {
	}

	public final static AdmissionSyntax.Factory FACTORY = new Factory();

	public AdmissionSyntax() {
		super();
	}

	public GeneralName getAdmissionAuthority() {
		ASN1ValueHolder nameHolder = getValueHolder().getChild(0);
		// The first child counts as the authority only when it is not a sequence, because without
		// an authority the first child is already the sequence of admissions.
		if (nameHolder != null && !nameHolder.isSequence()) {
			return GeneralName.FACTORY.create(nameHolder);
		}
		return null;
	}

	public Admissions[] getContentsOfAdmissions() {
		int pos = 0;
		// Takes the first sequence child from position 0, which skips the authority when it is
		// present.
		ASN1ValueHolder sequenceHolder = getValueHolder().getNextTyped(pos,
				ASN1Sequence.class);
		return (Admissions[]) ASN1BasedTools.createAll(Admissions.FACTORY,
				sequenceHolder.iterator());
	}

}
