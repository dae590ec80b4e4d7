/*
 * Adds certificates, CRLs and OCSP responses from validation data straight into the SignedData of
 * an entry's CMS. extend decides which parts to touch and creates the SignedData's crls or
 * certificates collection when it is absent. The two extend helpers then add only the items that
 * the signature does not already carry. Checks for items already present use the equals and
 * hashCode of the certificate, CRL and OCSP objects.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.OCSPRevocationInfo;
import de.obvara.asn1.cms.RevocationInfoChoices;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.crl.CertificateList;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;

/**
 * A validation data extender for CMS based data.
 */
public class CMSValidationDataExtender extends
		CommonValidationDataExtender<PKCS7SignatureEntry> {

	/**
	 * Each block runs only when it has something to add. For example, data with two CRLs and no
	 * certificates fills the crls collection and leaves the certificates field as it was, possibly
	 * null.
	 */
	@Override
	protected void extend(PKCS7SignatureEntry entry,
			IExtendedValidationData validationData) throws IOException {
		PKCS7Signature signature = entry.getPkcs7Signature();
		SignedData signedData = signature.getCMS().getSignedData();
		// add revocation information
		if (validationData.getCRLs().length > 0
				|| validationData.getOCSPResponses().length > 0) {
			RevocationInfoChoices crls = signedData.getCrls();
			// The new collection is attached to the SignedData before it is filled, so every later
			// add lands in the SignedData itself.
			if (crls == null) {
				crls = (RevocationInfoChoices) RevocationInfoChoices.FACTORY
						.createNew();
				signedData.setCrls(crls);
			}
			extendRevocationValues(crls, signature, validationData);
		}
		// add certificates
		if (validationData.getCertificates().length > 0) {
			CertificateSet certs = signedData.getCertificates();
			if (certs == null) {
				certs = (CertificateSet) CertificateSet.FACTORY.createNew();
				signedData.setCertificates(certs);
			}
			extendCertificateValues(certs, signature, validationData);
		}
	}

	protected void extendCertificateValues(CertificateSet certificateSet,
			PKCS7Signature signature,
			IExtendedValidationData validationData) throws IOException {
		// The set holds the certificates the signature already carries. It is not updated inside
		// the loop, so a certificate listed twice in the validation data is added twice.
		HashSet existingCertificates;
		try {
			existingCertificates = new HashSet(Arrays.asList(signature
					.getCertificates()));

		} catch (CertificateException e) {
			throw new IOException(e);
		}
		try {
			for (IX509PublicKeyCertificate certificate : validationData
					.getCertificates()) {
				if (!existingCertificates.contains(certificate)) {
					// Each new certificate is rebuilt as an ASN.1 Certificate from its DER
					// encoding before it is added.
					certificateSet.add((Certificate) ASN1BasedTools.create(
							Certificate.FACTORY, certificate.getEncoded()));
				}
			}
		} catch (CertificateEncodingException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	protected void extendRevocationValues(
			RevocationInfoChoices revocationValues, PKCS7Signature signature,
			IExtendedValidationData validationData) throws IOException {
		// Existing CRLs and OCSP responses are read from the signature's own revocation info. Only
		// the difference with the validation data is written.
		RevocationInfos revocationInfos = signature.getRevocationInfos();
		// build set of existing crl/ocsp for delta calculation
		HashSet existingCRLs = new HashSet(Arrays.asList(revocationInfos
				.getCRLs()));
		HashSet existingOCSPs = new HashSet(Arrays.asList(revocationInfos
				.getOCSPResponses()));
		// crl revocation entries
		try {
			for (IX509CRL crl : validationData.getCRLs()) {
				if (!existingCRLs.contains(crl)) {
					revocationValues.add((CertificateList) ASN1BasedTools.create(
							CertificateList.FACTORY, crl.getEncoded()));
				}
			}
		} catch (CRLException e) {
			throw new IOException(e.getMessage(), e);
		}
		// ocsp revocation entries
		for (IOCSPResponse response : validationData.getOCSPResponses()) {
			if (!existingOCSPs.contains(response)) {
				// Each new OCSP response is wrapped as a full OCSP response: its encoding becomes
				// the response bytes under the basic OCSP response type. The status is always set
				// to successful, and the result is stored as an OCSP revocation info choice.
				ResponseBytes bytes = new ResponseBytes(
						OCSPObjectIdentifiers.id_pkix_ocsp_basic,
						new DEROctetString(response.getEncoded()));
				OCSPResponse ocspResponse = new OCSPResponse(
						new OCSPResponseStatus(OCSPResponseStatus.SUCCESSFUL),
						bytes);
				OCSPRevocationInfo ocspRevocationInfo = (OCSPRevocationInfo) OCSPRevocationInfo.FACTORY
						.createNew();
				ocspRevocationInfo.setOCSPResponse(ocspResponse);
				revocationValues.add(ocspRevocationInfo);
			}
		}
	}

}
