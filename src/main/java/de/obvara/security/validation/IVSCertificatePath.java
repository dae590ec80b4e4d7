/*
 * A read-only view of a certificate path validation: the path and the trust context it was checked
 * against, the state of each certificate, and whether the chain links up.
 */
package de.obvara.security.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.util.List;

/**
 * The state of a certificate path validation.
 */
public interface IVSCertificatePath extends IValidationState {

	public IVSCertificate getCertificateState(IX509Certificate certificate);

	public List<IVSCertificate> getCertificateStates();

	public IX509CertificatePath getCertPath();

	public IX509Certificate getTrustAnchor();

	public ITrustBase getTrustBase();

	public String getValidationModel();

	public boolean isChainingOk();

}
