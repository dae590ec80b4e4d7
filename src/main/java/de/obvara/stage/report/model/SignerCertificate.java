/*
 * Extends the certificate report model with the signer's full subject principal and its common
 * name. Both keep empty strings when the certificate state has no validation target.
 */
package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.tools.message.IMessageBundle;

public class SignerCertificate extends Certificate {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	public String owner = "";
	
	public String ownerName = "";


	public SignerCertificate(IVSCertificate certificateState) {
		super(certificateState);
		IVTCertificate vtCertificate = (IVTCertificate)certificateState.getValidationTarget();
		if (vtCertificate != null){
			// owner holds the whole subject distinguished name, while ownerName holds only the
			// common name.
			owner = ((IX509Certificate)vtCertificate.getImpl()).getSubjectX500Principal().toString();
			ownerName = vtCertificate.getSubjectCommonName();
		}
	}

	
	
	
}
