/*
 * Collects the signer's roles for the report: certified roles are attribute certificates, and
 * claimed roles are plain attribute strings. Certified roles come from two sources in turn. First
 * come the certificates inside the signer-attributes attribute, each matched to its validation
 * state. Then come all attribute certificate states of the signature entry, so a certificate
 * present in both sources is reported twice. getResult returns null when neither list has content.
 */
package de.obvara.stage.report.signature.oasis.builder;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertifiedRolesListType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignerRoleType;

import org.etsi.uri._01903.v1_3.AnyType;
import org.etsi.uri._01903.v1_3.ClaimedRolesListType;

/**
 * A builder for report signer roles types.
 */
class AttributeSignerRoleBuilder extends AbstractBuilder<SignerRoleType> {
	/**
	 * Signed signer-attributes attribute; may be null, in which case only the entry's attribute
	 * certificate states contribute roles and no claimed roles exist.
	 */
	private final ISignerAttributesAttribute signerAttributes;
	private final IVSSignatureEntry signatureEntryState;

	public AttributeSignerRoleBuilder(VerificationReportBuilderContext context,
			IVSSignatureEntry signatureEntryState, ISignerAttributesAttribute signerAttributes) {
		super(context);
		this.signatureEntryState = signatureEntryState;
		this.signerAttributes = signerAttributes;
	}

	private AttributeCertificateValidityType createAttributeCertificateValidity(IVSCertificate certState) throws BuilderException {
		return new AttributeCertificateValidityBuilder(getContext(), certState).getResult();
	}

	private AttributeCertificateValidityType createAttributeCertificateValidity(IX509AttributeCertificate attrCert) throws BuilderException {
		IVSCertificate certState = getAttributeCertificateState(attrCert);
		return new AttributeCertificateValidityBuilder(getContext(), certState).getResult();
	}

	private CertifiedRolesListType createCertifiedRoles() throws BuilderException {
		CertifiedRolesListType result = DssVrOF.createCertifiedRolesListType();
		// Tracks whether any validity was appended, so that an empty list is turned into null
		// below instead of being emitted.
		boolean added = false;
		if ((signerAttributes != null) && (signerAttributes.getCertifiedAttributes().length > 0)) {
			// all attribute certificates from signed attr
			IX509AttributeCertificate[] attrCerts = signerAttributes.getCertifiedAttributes();
			for (IX509AttributeCertificate cert : attrCerts) {
				AttributeCertificateValidityType attributeCertificateValidity = createAttributeCertificateValidity(cert);
				if (attributeCertificateValidity != null) {
					added = true;
					result.getAttributeCertificateValidity().add(attributeCertificateValidity);
				}
			}
		}
		for (IVSCertificate certState : signatureEntryState.getAttributeCertificateStates()) {
			AttributeCertificateValidityType attributeCertificateValidity = createAttributeCertificateValidity(certState);
			if (attributeCertificateValidity != null) {
				added = true;
				result.getAttributeCertificateValidity().add(attributeCertificateValidity);
			}
		}
		if (added == false) {
			// no certified roles found - remove empty list
			result = null;
		}
		return result;
	}

	/**
	 * Each claimed role uses only the attribute's single string value. Null is returned when there
	 * is no signer-attributes attribute or when it holds no claimed attributes.
	 */
	private ClaimedRolesListType createClaimedRoles() {
		if ((signerAttributes == null) || (signerAttributes.getClaimedAttributes().length == 0)) {
			return null;
		}
		ClaimedRolesListType result = XadesOF.createClaimedRolesListType();
		IX509Attribute[] roles = signerAttributes.getClaimedAttributes();
		for (IX509Attribute attribute : roles) {
			AnyType roleAnyType = XadesOF.createAnyType();
			roleAnyType.getContent().add(attribute.getStringValue());
			result.getClaimedRole().add(roleAnyType);
		}
		return result;
	}

	/**
	 * Scans the entry's states in order and returns the first whose X.509 certificate is equal to
	 * the given one, or null when none matches.
	 */
	private IVSCertificate getAttributeCertificateState(IX509AttributeCertificate attrCert) {
		for (IVSCertificate certState : signatureEntryState.getAttributeCertificateStates()) {
			if (certState.getX509Certificate().equals(attrCert)) {
				return certState;
			}
		}
		return null;
	}

	@Override
	public SignerRoleType getResult() throws BuilderException {
		SignerRoleType result = DssVrOF.createSignerRoleType();
		result.setCertifiedRoles(createCertifiedRoles());
		result.setClaimedRoles(createClaimedRoles());
		// With both lists null the signer has no roles to report, so no SignerRole element is
		// produced at all.
		if ((result.getCertifiedRoles() == null) && (result.getClaimedRoles() == null)) {
			return null;
		}
		return result;
	}

}
