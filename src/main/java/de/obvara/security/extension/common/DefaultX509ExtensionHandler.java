/*
 * Fallback handler for OIDs without a dedicated handler. It asks X509AttributeFactory for an
 * attribute of its OID, built from the extension value, and takes that attribute's label and
 * string value. When the factory yields an UnknownAttribute, that result is treated as null. The
 * label then becomes an empty string and the value falls back to the superclass rendering.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.attribute.UnknownAttribute;
import de.obvara.security.certificate.attribute.X509AttributeFactory;
import de.obvara.security.extension.CommonX509ExtensionHandler;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;

/**
 * An extension handler to represent the extension value as yet unknown
 * attribute.
 * 
 * 
 */
class DefaultX509ExtensionHandler extends CommonX509ExtensionHandler {
	private String oid;

	public DefaultX509ExtensionHandler(String oid) {
		super();
		this.oid = oid;
	}

	protected IX509Attribute createAttribute() {
		try {
			// Only the label is needed here, so a throwaway attribute is built from a DER NULL
			// instead of a real extension value.
			return createAttribute(DERNull.INSTANCE);
		} catch (IOException e) {
			// A factory failure becomes null, which makes getLabel return "".
			return null;
		}
	}

	protected IX509Attribute createAttribute(ASN1Primitive unknownObject)
			throws IOException {
		IX509Attribute a = X509AttributeFactory.get().create(oid, unknownObject);
		// UnknownAttribute is mapped to null so callers take their generic paths.
		if (a instanceof UnknownAttribute) {
			a = null;
		}
		return a;
	}

	protected IX509Attribute createAttribute(X509Extension ext)
			throws IOException {
		return createAttribute(CertificateTools.getExtensionValue(ext, oid));
	}

	public String getLabel() {
		IX509Attribute attribute = createAttribute();
		if (attribute != null) {
			return attribute.getLabel();
		}
		return "";
	}

	public String getOID() {
		return oid;
	}

	public String getStringValue(X509Extension ext) throws IOException {
		IX509Attribute attribute = createAttribute(ext);
		if (attribute != null) {
			return attribute.getStringValue();
		}
		return super.getStringValue(ext);
	}
}
