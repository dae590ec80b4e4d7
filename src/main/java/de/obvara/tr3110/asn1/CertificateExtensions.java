/*
 * Certificate extensions held as an implicitly tagged application-specific element with tag 5. It
 * holds a sequence of discretionary data templates, built and printed the same way as the
 * authentication element with tag 7. A factory-made instance starts with an empty sequence.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.DERSequence;

public class CertificateExtensions extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertificateExtensions> {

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

	static public final int TAG = 5;

	public CertificateExtensions() {
		super();
	}

	/**
	 * Decodes each child of the inner sequence, in order, through the template factory; a new
	 * array is built on each call.
	 */
	public DiscretionaryDataTemplate[] getDiscretionaryDataTemplates() {
		return ASN1BasedTools.createAll(DiscretionaryDataTemplate.FACTORY,
				getValueHolder().getChild().iterator());
	}

	@Override
	public void toString(PrettyPrinter printer) {
		DiscretionaryDataTemplate[] extensions = getDiscretionaryDataTemplates();
		for (int i = 0; i < extensions.length; i++) {
			DiscretionaryDataTemplate asn1DiscretionaryDataTemplate = extensions[i];
			// Each extension is labelled by its zero-based index.
			printer.appendMember(i + "", asn1DiscretionaryDataTemplate, null);
		}
	}

}
