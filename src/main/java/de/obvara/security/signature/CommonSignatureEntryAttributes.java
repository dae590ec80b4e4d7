/*
 * Typed getters and setters for well-known ISignatureEntry attributes. Each stores a String or
 * Boolean under a shared Attribute key through the entry's getAttribute and setAttribute. Setters
 * return whatever setAttribute returns, cast to the value type. Each cast assumes the value under
 * that key has the matching type, so a value of another type stored directly under the key leads
 * to a ClassCastException.
 */
package de.obvara.security.signature;

import de.obvara.tools.attribute.Attribute;

/**
 * Global access to common {@link ISignatureEntry} attributes.
 * 
 * 
 */
public class CommonSignatureEntryAttributes {

	public static final Attribute XML_SIGNATUREVALUE_ID = new Attribute(
			"xmlSignatureValueId");

	public static final Attribute XML_SIGNATUREELEMENT_XPATH = new Attribute(
			"xmlSignatureElementXPath");

	public static final Attribute BINARY_SIGNATURE_OFFSET = new Attribute(
			"binarySignatureOffset");

	public static final Attribute PDF_SIGNATUREFIELDNAME = new Attribute(
			"pdfSignatureFieldName");

	public static final Attribute PDF_SIGNATUREVISIBLE = new Attribute(
			"pdfSignatureVisible");

	/**
	 * @param signature
	 * @return
	 * 
	 */
	public static String getPDFFieldName(ISignatureEntry signature) {
		return (String) signature.getAttribute(PDF_SIGNATUREFIELDNAME);
	}

	/**
	 * @param signature
	 * @return
	 * 
	 */
	public static String getXMLSignatureElementXPath(ISignatureEntry signature) {
		return (String) signature.getAttribute(XML_SIGNATUREELEMENT_XPATH);
	}

	/**
	 * @param signature
	 * @return
	 * 
	 */
	public static String getXMLSignatureValueId(ISignatureEntry signature) {
		return (String) signature.getAttribute(XML_SIGNATUREVALUE_ID);
	}

	/**
	 * @param signature
	 * @return
	 * 
	 */
	public static boolean isPDFSignatureVisible(ISignatureEntry signature) {
		Boolean attr = (Boolean) signature
				.getAttribute(PDF_SIGNATUREVISIBLE);
		// An absent attribute is read as not visible.
		if (attr == null) {
			return false;
		}
		return attr.booleanValue();
	}

	/**
	 * @param signature
	 * @param fieldName
	 * 
	 */
	public static String setPDFFieldName(ISignatureEntry signature,
			String fieldName) {
		return (String) signature.setAttribute(PDF_SIGNATUREFIELDNAME, fieldName);
	}

	/**
	 * @param signature
	 * @param value
	 * 
	 */
	public static boolean setPDFSignatureVisible(ISignatureEntry signature,
			boolean value) {
		Boolean attr = (Boolean) signature.setAttribute(PDF_SIGNATUREVISIBLE, Boolean.valueOf(value));
		// A null result from setAttribute also gives false, so false does not tell "not set
		// before" from "was false".
		if (attr == null) {
			return false;
		}
		return attr.booleanValue();
	}

	/**
	 * @param signature
	 * @param xPath
	 * 
	 */
	public static String setXMLSignatureElementXPath(
			ISignatureEntry signature, String xPath) {
		return (String) signature.setAttribute(XML_SIGNATUREELEMENT_XPATH, xPath);
	}

	/**
	 * @param signature
	 * @param signatureId
	 * 
	 */
	public static String setXMLSignatureValueId(ISignatureEntry signature,
			String signatureId) {
		return (String) signature.setAttribute(XML_SIGNATUREVALUE_ID,
				signatureId);
	}

	/**
	 * Only static members are meant to be used, so instances are not created.
	 */
	private CommonSignatureEntryAttributes() {
		super();
	}
}
