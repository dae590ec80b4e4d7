/*
 * Positional view of a SignPolicyInfo sequence: children 0 to 5 map to identifier, issue date,
 * issuer name, field of application, validation policy and optional extensions. Each getter wraps
 * its child through the matching type's factory on every call, and the date and text fields are
 * unwrapped further into a Date and a String.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Time;

import java.util.Date;

/**
 * SignPolicyInfo ::= SEQUENCE { signPolicyIdentifier SignPolicyId, dateOfIssue
 * GeneralizedTime, policyIssuerName PolicyIssuerName, fieldOfApplication
 * FieldOfApplication, signatureValidationPolicy SignatureValidationPolicy,
 * signPolExtensions SignPolExtensions OPTIONAL }
 */
public class SignPolicyInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolicyInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public SignPolicyInfo() {
		super();
	}

	public Date getDateOfIssue() {
		// Child 1 goes through the Time wrapper, so a UTCTime as well as a GeneralizedTime yields
		// a Date.
		return Time.FACTORY.create(getValueHolder().getChild(1)).getTime();
	}

	public String getFieldOfApplication() {
		return DirectoryString.FACTORY.create(getValueHolder().getChild(3)).getString();
	}

	public GeneralNames getPolicyIssuerName() {
		return GeneralNames.FACTORY.create(getValueHolder().getChild(2));
	}

	public SignatureValidationPolicy getSignatureValidationPolicy() {
		return SignatureValidationPolicy.FACTORY.create(getValueHolder().getChild(4));
	}

	public String getSignPolicyIdentifier() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	/**
	 * The extensions or null when absent.
	 */
	public SignPolExtensions getSignPolExtensions() {
		// Child 5 is the optional last field; with a policy of only five children, index 5 points
		// past the end.
		return SignPolExtensions.FACTORY.create(getValueHolder().getChild(5));
	}
}
