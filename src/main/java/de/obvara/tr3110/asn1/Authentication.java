/*
 * Wraps an implicitly tagged application-specific element with tag 7, whose content is a sequence
 * of discretionary data templates. A fresh instance from the factory holds an empty sequence. The
 * getter decodes each child through the template factory, and toString prints the templates by
 * position.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERSequence;

public class Authentication extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Authentication> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 7;

	public Authentication() {
		super();
	}

	/**
	 * Decodes each child of the inner sequence, in encoded order, with the template factory; the
	 * array is rebuilt on every call.
	 */
	public DiscretionaryDataTemplate[] getDiscretionaryDataTemplates() {
		return ASN1BasedTools.createAll(DiscretionaryDataTemplate.FACTORY,
				getValueHolder().getChild().iterator());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		DiscretionaryDataTemplate[] authenticationList = getDiscretionaryDataTemplates();
		for (int i = 0; i < authenticationList.length; i++) {
			DiscretionaryDataTemplate asn1DiscretionaryDataTemplate = authenticationList[i];
			// Members are labelled by their zero-based index, as "0", "1" and so on.
			printer.appendMember(i + "", asn1DiscretionaryDataTemplate, null);
		}
	}

}
