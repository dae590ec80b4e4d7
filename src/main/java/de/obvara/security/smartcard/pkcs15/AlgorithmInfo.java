package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A supported algorithm of the token: SEQUENCE { reference INTEGER, algorithm INTEGER,
 * parameters, supportedOperations BIT STRING, objId OBJECT IDENTIFIER OPTIONAL, algRef INTEGER
 * OPTIONAL }.
 */
public class AlgorithmInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AlgorithmInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public AlgorithmInfo() {
		super();
	}

	/**
	 * -1 for a missing member or one that is not an INTEGER; larger values are cut by intValue.
	 */
	private int intAt(int index) {
		if (index >= size()) {
			return -1;
		}
		ASN1ValueHolder child = getValueHolder().getChild(index);
		return child.toASN1Primitive() instanceof ASN1Integer ? child.toDERInteger().getValue().intValue() : -1;
	}

	public int getAlgorithm() {
		return intAt(1);
	}

	/**
	 * The algorithm OID, or <code>null</code>.
	 */
	public String getAlgId() {
		// The search starts at index 2, past reference and algorithm.
		ASN1ValueHolder holder = getValueHolder().getNextTyped(2, ASN1ObjectIdentifier.class);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The card's algorithm reference (the INTEGER after the OID), -1 when absent.
	 */
	public int getAlgRef() {
		// algRef is the member right after the OID, e.g. an OID at index 4 gives index 5.
		for (int i = 2; i < size(); i++) {
			if (getValueHolder().getChild(i).toASN1Primitive() instanceof ASN1ObjectIdentifier) {
				return intAt(i + 1);
			}
		}
		// Without an OID, six or more members make the last one algRef; five or fewer give -1.
		return size() > 5 ? intAt(size() - 1) : -1;
	}

	public int getReference() {
		return intAt(0);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("reference", getReference(), null); //$NON-NLS-1$
		pp.appendMember("algorithm", getAlgorithm(), null); //$NON-NLS-1$
		pp.appendMember("objId", getAlgId(), null); //$NON-NLS-1$
		pp.appendMember("algRef", getAlgRef(), null); //$NON-NLS-1$
	}
}
