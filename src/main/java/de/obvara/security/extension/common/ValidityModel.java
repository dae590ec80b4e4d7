/*
 * Models the validity model extension as a sequence of a model OID and optional info. getInstance
 * parses any sequence form, isChainModel and isShellModel classify the model, and toASN1Primitive
 * encodes it back as DER. ValidityModelHandler uses this class to turn the extension into text.
 */
package de.obvara.security.extension.common;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * The Common PKI validity model extension (OID 1.3.6.1.4.1.8301.3.5):
 * <code>ValidityModel ::= SEQUENCE { validityModelId OBJECT IDENTIFIER, validityModelInfo ANY OPTIONAL }</code>.
 * The ids are 1.3.6.1.4.1.8301.3.5.1 (chain model) and 1.3.6.1.4.1.8301.3.5.2 (shell model).
 */
public class ValidityModel extends ASN1Object {

	public static final String OID = "1.3.6.1.4.1.8301.3.5"; //$NON-NLS-1$

	public static final String ID_CHAIN = "1.3.6.1.4.1.8301.3.5.1"; //$NON-NLS-1$

	public static final String ID_SHELL = "1.3.6.1.4.1.8301.3.5.2"; //$NON-NLS-1$

	public static ValidityModel getInstance(Object obj) {
		// Null and existing instances are returned unchanged.
		if (obj == null || obj instanceof ValidityModel) {
			return (ValidityModel) obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		// The info element is optional: a one-element sequence gives null info, and any elements
		// after the second are ignored.
		ASN1Encodable info = seq.size() > 1 ? seq.getObjectAt(1) : null;
		// The first element must be an OID, otherwise getInstance throws.
		return new ValidityModel(ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)), info);
	}

	private final ASN1ObjectIdentifier id;

	private final ASN1Encodable info;

	public ValidityModel(ASN1ObjectIdentifier id, ASN1Encodable info) {
		super();
		this.id = id;
		this.info = info;
	}

	/**
	 * The validity model id as dotted OID.
	 */
	public String getId() {
		return id.getId();
	}

	public ASN1Encodable getInfo() {
		return info;
	}

	public boolean isChainModel() {
		// Ids are compared as dotted strings, so an unknown id is neither the chain model nor the
		// shell model.
		return ID_CHAIN.equals(getId());
	}

	public boolean isShellModel() {
		return ID_SHELL.equals(getId());
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(id);
		// Null info is left out, so a parsed one-element sequence encodes back to the same
		// structure.
		if (info != null) {
			v.add(info);
		}
		// The result is DER encoded, with the OID first and then the info if present.
		return new DERSequence(v);
	}
}
