/*
 * Concrete Certificate with no additions; every field comes from the inherited constructor.
 */
package de.obvara.stage.report.model;

import de.obvara.security.validation.IVSCertificate;

public class AttributeCertificate extends Certificate {

	public AttributeCertificate(IVSCertificate validationState) {
		super(validationState);
	}

}
