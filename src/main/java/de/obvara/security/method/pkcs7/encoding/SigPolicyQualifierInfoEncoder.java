package de.obvara.security.method.pkcs7.encoding;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.model.IASN1Encoder;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An abstract base class for encoders of {@link IQualifier} instances
 * 
 * @param <D>
 */
public abstract class SigPolicyQualifierInfoEncoder<D extends IQualifier>
		implements IASN1Encoder<D, SigPolicyQualifierInfo> {

	protected SigPolicyQualifierInfoEncoder() {
		super();
	}

	/**
	 * The OID comes from the qualifier itself, so each subclass only supplies the encoding of the
	 * value.
	 */
	@Override
	public SigPolicyQualifierInfo encode(D obj) throws IOException {
		SigPolicyQualifierInfo seq = (SigPolicyQualifierInfo) SigPolicyQualifierInfo.FACTORY
				.createNew();
		seq.setSigPolicyQualifierId(obj.getOID());
		seq.setSigQualifier(encodeQualifier(obj));
		return seq;
	}

	/**
	 * Encodes the value of the qualifier.
	 * 
	 * @param q
	 * @return the encoded qualifier value
	 */
	protected abstract ASN1Encodable encodeQualifier(D q);
}
