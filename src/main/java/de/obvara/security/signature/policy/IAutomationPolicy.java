/*
 * Declares a policy document that also exposes its identifying data, namely the OID, issuer, issue
 * date and field of application, along with its validation rules, and that can carry extensions.
 */
package de.obvara.security.signature.policy;

import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A machine processable signature policy (ETSI TR 102 272 / 102 038).
 */
public interface IAutomationPolicy extends IPolicy, IExtensionSupport {

	public Date getDateOfIssue();

	public String getFieldOfApplication();

	public X500Principal getIssuerX500Principal();

	public String getOID();

	public ISignatureValidationPolicy getSignatureValidationPolicy();

}
