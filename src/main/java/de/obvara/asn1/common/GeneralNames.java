/*
 * Views a SEQUENCE OF GeneralName, appending names and building a GeneralName view for each child
 * on read.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;

/**
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 */
public class GeneralNames extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<GeneralNames> {
	}

	public static final Factory FACTORY = new Factory();

	public GeneralNames() {
		super();
	}

	public void addName(GeneralName name) {
		getValueHolder().addChild(name);
	}

	/**
	 * The name at index or null.
	 */
	public GeneralName getName(int index) {
		return GeneralName.FACTORY.create(getValueHolder().getChild(index));
	}

	public GeneralName[] getNames() {
		// Builds one view per child, in encoding order.
		return ASN1BasedTools.createAll(GeneralName.FACTORY, getValueHolder().iterator());
	}
}
