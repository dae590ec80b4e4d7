/*
 * Loads a signature policy from a locator's stream, parses it into a SignaturePolicy and wraps it
 * as an IAutomationPolicy. The constructor derives the issuer principal, the validation policy
 * wrapper and the extension support once from SignPolicyInfo and caches them. The OID, issue date
 * and field of application are read from SignPolicyInfo on each call, and the extension methods
 * delegate to the cached support object.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.signature.policy.EmptyExtensions;
import de.obvara.security.signature.policy.IAutomationPolicy;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1SignaturePolicy implements IAutomationPolicy {

	/**
	 * The policy is parsed in full here, so a parse error, or an IOException from the constructor,
	 * reaches the caller.
	 */
	public static IAutomationPolicy create(ILocator locator)
			throws IOException {
		InputStream content = null;
		try {
			content = locator.getInputStream();
			ASN1Primitive asn1 = ASN1Tools.create(content);
			SignaturePolicy policy = SignaturePolicy.FACTORY.create(asn1);
			return new ASN1SignaturePolicy(policy);
		} finally {
			// Runs on both success and failure, so the stream is closed even when parsing throws.
			StreamTools.close(content);
		}
	}

	private SignaturePolicy impl;
	private SignPolicyInfo signPolicyInfo;
	private IExtensionSupport extensionSupport;
	private X500Principal issuerX500Principal;
	private ISignatureValidationPolicy signatureValidationPolicy;

	public ASN1SignaturePolicy(SignaturePolicy impl) throws IOException {
		this.impl = impl;
		// Must be assigned before the getSignPolicyInfo() calls that follow, which read this
		// field.
		this.signPolicyInfo = impl.getSignPolicyInfo();
		issuerX500Principal = CertificateTools.parsePrincipal(getSignPolicyInfo()
				.getPolicyIssuerName());
		// The validation policy wrapper converts its own rules and extensions eagerly, so its work
		// also happens at construction time.
		signatureValidationPolicy = new ASN1SignatureValidationPolicy(
				signPolicyInfo.getSignatureValidationPolicy());
		SignPolExtensions extensions = getSignPolicyInfo().getSignPolExtensions();
		// An absent extension list is replaced by EmptyExtensions, so getExtension and
		// getExtensions need no null check.
		if (extensions == null) {
			extensionSupport = new EmptyExtensions();
		} else {
			extensionSupport = new ASN1Extensions(extensions);
		}
	}
	

	@Override
	public String getEncoding() {
		// Names the form of getEncoded's bytes, which come from getDEREncoded.
		return "der";
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return impl.getDEREncoded();
	}

	@Override
	public String getOID() {
		return getSignPolicyInfo().getSignPolicyIdentifier();
	}

	public SignPolicyInfo getSignPolicyInfo() {
		return signPolicyInfo;
	}

	public SignaturePolicy getImpl() {
		return impl;
	}

	@Override
	public Date getDateOfIssue() {
		return getSignPolicyInfo().getDateOfIssue();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	@Override
	public String getFieldOfApplication() {
		return getSignPolicyInfo().getFieldOfApplication();
	}

	@Override
	public ISignatureValidationPolicy getSignatureValidationPolicy() {
		return signatureValidationPolicy;
	}

	protected IExtensionSupport getExtensionSupport() {
		return extensionSupport;
	}

	@Override
	public IExtension getExtension(String id) {
		return getExtensionSupport().getExtension(id);
	}

	@Override
	public IExtension[] getExtensions() {
		return getExtensionSupport().getExtensions();
	}

}
