/*
 * Adds certificates, CRLs and OCSP responses to an entry's signature through unsigned attributes
 * of its SignerInfo, leaving the SignedData sets alone. createAttribute finds or creates the
 * revocation-values attribute or the certificate-values attribute. The extend helpers make sure
 * the attribute has a value, decode what it already holds, and append only the items that are
 * missing. Calling extend again on the same entry reuses the existing attributes rather than
 * adding new ones of the same type.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.AttributeRevocationValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.cms.attr.RevocationValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.pkcs7.attributes.CertificateValuesAttributeDecoder;
import de.obvara.security.method.pkcs7.attributes.RevocationValuesAttributeDecoder;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A validation data extender for CMS based data. This implementation stores
 * revocation and certificate data in unsigned attributes.
 */
public class CMSValidationDataExtenderAttributeBased extends
		CommonValidationDataExtender<PKCS7SignatureEntry> {

	/**
	 * Create or retrieve an appropriate attribute structure.
	 * 
	 * @param entry
	 * @param factory
	 * @return The attribute matching the factory's attribute type
	 */
	protected <T extends Attribute> T createAttribute(PKCS7SignatureEntry entry,
			Attribute.Factory<T> factory) {
		// The unsigned attribute set is created and attached to the SignerInfo when absent, so the
		// attribute added below is always reachable from the signer.
		SignerInfo signerInfo = entry.getSignerInfo();
		UnsignedAttributes unsignedAttributes = signerInfo.getUnsignedAttrs();
		if (unsignedAttributes == null) {
			unsignedAttributes = (UnsignedAttributes) UnsignedAttributes.FACTORY
					.createNew();
			signerInfo.setUnsignedAttrs(unsignedAttributes);
		}
		// The lookup is by attribute type, so at most one attribute per type is created here. A
		// second call returns a view of the same attribute.
		Attribute commitmentAttribute = (Attribute) unsignedAttributes
				.get(factory.getAttributeType());
		if (commitmentAttribute == null) {
			commitmentAttribute = (Attribute) factory.createNew();
			unsignedAttributes.add(commitmentAttribute);
		}
		// factory.create gives a typed view of the generic attribute that was found or created, so
		// values added through it land in the same attribute.
		T attribute = (T) factory.create(commitmentAttribute);
		return attribute;
	}

	/**
	 * As in the SignedData variant, empty validation data creates no attributes. Revocation data
	 * needs at least one CRL or OCSP response, and certificates need at least one certificate.
	 */
	@Override
	protected void extend(PKCS7SignatureEntry entry,
			IExtendedValidationData validationData) throws IOException {
		// add revocation information
		if (validationData.getCRLs().length > 0
				|| validationData.getOCSPResponses().length > 0) {
			AttributeRevocationValues attributeRevocationValues = createAttribute(
					entry, AttributeRevocationValues.FACTORY);
			extendRevocationValues(attributeRevocationValues, validationData);
		}
		// add certificates
		if (validationData.getCertificates().length > 0) {
			AttributeCertificateValues attributeCertificateValues = createAttribute(
					entry, AttributeCertificateValues.FACTORY);
			extendCertificateValues(attributeCertificateValues, validationData);
		}
	}

	protected void extendCertificateValues(
			AttributeCertificateValues attributeCertificateValues,
			IExtendedValidationData validationData) throws IOException {
		CertificateValues certificateValues = attributeCertificateValues
				.getCertificateValues();
		// A new attribute has no value yet, so an empty CertificateValues is added as its value
		// before decoding. New certificates are appended to that same object.
		if (certificateValues == null) {
			certificateValues = (CertificateValues) CertificateValues.FACTORY
					.createNew();
			attributeCertificateValues.addAttrValue(certificateValues);
		}
		ICertificateValuesAttribute existingValues = new CertificateValuesAttributeDecoder()
				.decodeAttribute(attributeCertificateValues);
		// If the decoder returns null, the set stays empty and every certificate in the validation
		// data is appended.
		HashSet existingCertificates = new HashSet();
		if (existingValues != null) {
			existingCertificates.addAll(Arrays.asList(existingValues
					.getCertificateValues()));
		}
		try {
			for (IX509PublicKeyCertificate certificate : validationData
					.getCertificates()) {
				if (!existingCertificates.contains(certificate)) {
					// The certificate is added as generic ASN.1 parsed from its encoding, not as a
					// typed Certificate.
					certificateValues.add(ASN1Tools.create(certificate
							.getEncoded()));
				}
			}
		} catch (CertificateEncodingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	protected void extendRevocationValues(
			AttributeRevocationValues attributeRevocationValues,
			IExtendedValidationData validationData) throws IOException {
		RevocationValues revocationValues = attributeRevocationValues
				.getRevocationValues();
		// As with certificates, an empty RevocationValues is added when the attribute has none, so
		// the decoder and the CRL and OCSP appends below work on one object.
		if (revocationValues == null) {
			revocationValues = (RevocationValues) RevocationValues.FACTORY
					.createNew();
			attributeRevocationValues.addAttrValue(revocationValues);
		}
		IRevocationValuesAttribute existingValues = new RevocationValuesAttributeDecoder()
				.decodeAttribute(attributeRevocationValues);
		// build set of existing crl/ocsp for delta calculation
		HashSet existingCRLs = new HashSet(Arrays.asList(existingValues
				.getCRLs()));
		HashSet existingOCSPs = new HashSet(Arrays.asList(existingValues
				.getOCSPs()));
		// crl revocation entries
		try {
			for (IX509CRL crl : validationData.getCRLs()) {
				if (!existingCRLs.contains(crl)) {
					// Each missing CRL is appended as generic ASN.1 parsed from its encoding. A
					// CRLException from getEncoded is rethrown as an IOException.
					revocationValues.addCRL(ASN1Tools.create(crl.getEncoded()));
				}
			}
		} catch (CRLException e) {
			throw new IOException(e.getMessage(), e);
		}
		// ocsp revocation entries
		for (IOCSPResponse response : validationData.getOCSPResponses()) {
			if (!existingOCSPs.contains(response)) {
				// The response's encoding is appended as it is. Unlike the SignedData variant, no
				// OCSPResponse wrapper with a status is built here.
				revocationValues
						.addOCSP(ASN1Tools.create(response.getEncoded()));
			}
		}
	}

}
