/*
 * Card verifiable certificate held as an implicitly tagged application-specific element with tag
 * 33. Its inner sequence holds the body first and the signature second. The body is decoded anew
 * on each getter call, while the signature is returned in its full encoding.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

import org.bouncycastle.asn1.DERApplicationSpecific;
import org.bouncycastle.asn1.DERSequence;

public class CardVerifiableCertificate extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CardVerifiableCertificate> {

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

	static public final int TAG = 33;

	public CardVerifiableCertificate() {
		super();
	}

	public CertificateBody getCertificateBody() {
		return CertificateBody.FACTORY.create(getValueHolder().getChild()
				.getChild(0));
	}

	/**
	 * Returns the signature with its own tag and length, not only its contents. An encoding
	 * failure yields an empty array instead of an exception, so callers see the same result as for
	 * an empty signature.
	 */
	public byte[] getSignatureEncoded() {
		try {
			DERApplicationSpecific signature = (DERApplicationSpecific) getValueHolder()
					.getChild().getChild(1).getValue();
			return signature.getEncoded();
		} catch (IOException e) {
			return new byte[] {};
		}
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("CertificateBody", getCertificateBody(), null);
		printer.appendMember("Signature", getSignatureEncoded(), null);
	}

}
