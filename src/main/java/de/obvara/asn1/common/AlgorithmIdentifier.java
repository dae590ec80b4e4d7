package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters
 * ANY DEFINED BY algorithm OPTIONAL }
 */
public class AlgorithmIdentifier extends ASN1Based {

	public static class Factory<T extends AlgorithmIdentifier> extends ASN1Based.Factory<T> {
	}

	public static final Factory<AlgorithmIdentifier> FACTORY = new Factory<AlgorithmIdentifier>();

	/**
	 * A new identifier for the algorithm oid without parameters.
	 */
	static public AlgorithmIdentifier create(String oid) {
		// No parameters are set, so the encoding has none at all rather than an explicit NULL.
		AlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(oid);
		return result;
	}

	public AlgorithmIdentifier() {
		super();
	}

	/**
	 * The algorithm OID.
	 */
	public String getAlgorithm() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The parameters or null when absent.
	 */
	public ASN1ValueHolder getParameters() {
		// Element 1 holds the optional parameters.
		return getValueHolder().getChild(1);
	}

	/**
	 * The DER encoding of the parameters or null when absent.
	 */
	public byte[] getParametersEncoded() throws IOException {
		ASN1ValueHolder parameters = getParameters();
		if (parameters == null) {
			return null;
		}
		// Encodes only the parameters element, not the whole identifier.
		return ASN1Tools.toByteArray(parameters);
	}

	public void setAlgorithm(String oid) {
		// new ASN1ObjectIdentifier throws IllegalArgumentException for a malformed OID string.
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}

	public void setParameters(ASN1Encodable parameters) {
		if (parameters == null) {
			// Removes only when present; with null the identifier keeps the OID alone.
			if (getValueHolder().size() > 1) {
				getValueHolder().removeChild(1);
			}
			return;
		}
		getValueHolder().setChild(1, parameters);
	}
}
