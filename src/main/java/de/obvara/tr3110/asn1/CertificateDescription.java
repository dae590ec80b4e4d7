/*
 * Certificate description whose fields are looked up through getNextTaggedGetChild, with the
 * field's tag number as the second argument: issuer name 1, issuer URL 2, subject name 3, subject
 * URL 4, terms of usage 5, redirect URL 6, communication certificates 7. The first child is an OID
 * naming the description type, and it decides how the terms of usage are decoded. String getters
 * return null when the tagged field is absent. toString prints every field, absent ones included.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1String;

/**
 * The certificate description.
 */
public class CertificateDescription extends ASN1Based {
	static public class Factory extends
			ASN1Based.Factory<CertificateDescription> {

	}

	static public final Factory FACTORY = new Factory();

	/**
	 * @return a list of deep encoded certificates
	 */
	public List<byte[]> getCommCertificates() {
		// Each child of the tag 7 field must be an octet string, and its bytes go into the list in
		// order. Without that field an immutable empty list is returned, so callers must not add
		// to it.
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 7,
				true);
		if (holder == null) {
			return Collections.emptyList();
		} else {
			List<byte[]> result = new ArrayList<byte[]>();
			for (int i = 0; i < holder.size(); i++) {
				byte[] octets = holder.getChild(i).toDEROctetString()
						.getOctets();
				result.add(octets);
			}
			return result;
		}
	}

	public String getDescriptionType() {
		// Child 0 is read as an object identifier and returned in dotted form, e.g.
		// "0.4.0.127.0.7.3.1.3.1.3". getTermsOfUsage depends on it being first.
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * @return the name of the certificate's issuer.
	 */
	public String getIssuerName() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		if (holder == null) {
			return null;
		}
		// The tagged field must hold an ASN.1 string type, otherwise this cast throws
		// ClassCastException. The other name and URL getters follow the same pattern.
		ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
		return utf8String.getString();
	}

	/**
	 * @return the URL of the certificate's issuer.
	 */
	public String getIssuerURL() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 2,
				true);
		if (holder == null) {
			return null;
		}
		ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
		return utf8String.getString();
	}

	/**
	 * @return the redirect URL.
	 */
	public String getRedirectURL() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 6,
				true);
		if (holder == null) {
			return null;
		}
		ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
		return utf8String.getString();
	}

	/**
	 * @return the name of the certificate's subject.
	 */
	public String getSubjectName() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		if (holder == null) {
			return null;
		}
		ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
		return utf8String.getString();
	}

	/**
	 * @return the URL of the certificate's subject.
	 */
	public String getSubjectURL() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 4,
				true);
		if (holder == null) {
			return null;
		}
		ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
		return utf8String.getString();
	}

	/**
	 * @return Either a string or the octets, depending on the description type
	 */
	public Object getTermsOfUsage() {
		ASN1ValueHolder holder = getValueHolder().getNextTaggedGetChild(0, 5,
				true);
		if (holder == null) {
			return null;
		}
		// The description type decides the form. The first two listed OIDs give text, the third
		// gives raw octets, and any other type yields null even when the field is present.
		// getDescriptionType is re-read for each comparison.
		if ("0.4.0.127.0.7.3.1.3.1.1".equals(getDescriptionType())) {
			ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
			return utf8String.getString();
		} else if ("0.4.0.127.0.7.3.1.3.1.2".equals(getDescriptionType())) {
			ASN1String utf8String = (ASN1String) holder.toASN1Primitive();
			return utf8String.getString();
		} else if ("0.4.0.127.0.7.3.1.3.1.3".equals(getDescriptionType())) {
			return holder.toDEROctetString().getOctets();
		} else {
			return null;
		}
	}

	@Override
	public void toString(PrettyPrinter printer) {
		printer.appendMember("descriptionType", getDescriptionType(), null);
		printer.appendMember("issuerName", getIssuerName(), null);
		printer.appendMember("issuerURL", getIssuerURL(), null);
		printer.appendMember("subjectName", getSubjectName(), null);
		printer.appendMember("subjectURL", getSubjectURL(), null);
		printer.appendMember("termsOfUsage", getTermsOfUsage(), null);
		printer.appendMember("redirectURL", getRedirectURL(), null);
		printer.appendMember("commCertificates", getCommCertificates(), null);
	}
}
