/*
 * Wraps an ASN.1 SignatureValidationPolicy as ISignatureValidationPolicy. The constructor converts
 * the common rules and each commitment rule into wrappers once, and picks EmptyExtensions when the
 * policy has no extension list. The signing period dates are read from impl on each call, not
 * cached.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.CommitmentRule;
import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignatureValidationPolicy;
import de.obvara.security.signature.policy.EmptyExtensions;
import de.obvara.security.signature.policy.ICommitmentRule;
import de.obvara.security.signature.policy.ICommonRules;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;

import java.util.Date;

public class ASN1SignatureValidationPolicy implements ISignatureValidationPolicy {

	private SignatureValidationPolicy impl;
	
	private IExtensionSupport extensionSupport;
	
	private ASN1CommonRules commonRules;
	
	private ICommitmentRule[] commitmentRules;

	public ASN1SignatureValidationPolicy(SignatureValidationPolicy impl) {
		this.impl = impl;
		commonRules = new ASN1CommonRules(impl.getCommonRules());
		CommitmentRule[] asn1CommitmentRules = impl.getCommitmentRules();
		// The wrapper array has the same length and order as the ASN.1 rules; zero rules give an
		// empty array.
		commitmentRules = new ICommitmentRule[asn1CommitmentRules.length];
		for (int i = 0; i < asn1CommitmentRules.length; i++) {
			commitmentRules[i] = new ASN1CommitmentRule(asn1CommitmentRules[i]);
		}
		SignPolExtensions extensions = impl.getSignPolExtensions(); 
		// An absent list falls back to EmptyExtensions so that extension lookups never dereference
		// null.
		if (extensions == null) {
			extensionSupport = new EmptyExtensions();
		} else {
			extensionSupport = new ASN1Extensions(extensions);
		}
	}

	@Override
	public Date getNotBefore() {
		return impl.getSigningPeriod().getNotBefore();
	}

	@Override
	public Date getNotAfter() {
		return impl.getSigningPeriod().getNotAfter();
	}

	@Override
	public ICommonRules getCommonRules() {
		return commonRules;
	}

	@Override
	public ICommitmentRule[] getCommitmentRules() {
		return commitmentRules;
	}
	
	@Override
	public IExtension getExtension(String id) {
		return getExtensionSupport().getExtension(id);
	}

	@Override
	public IExtension[] getExtensions() {
		return getExtensionSupport().getExtensions();
	}

	protected IExtensionSupport getExtensionSupport() {
		return extensionSupport;
	}
}
