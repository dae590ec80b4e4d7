/*
 * Holds extension profiles keyed by OID and builds the preset profile sets. The Core preset starts
 * empty. The SigG preset builds on the Core preset and registers general, SigG-specific and
 * card-related extensions, each with three Requirement levels. ExtensionProfileValidator checks a
 * certificate against every profile in a set. Registering a profile whose OID is already present
 * replaces the earlier profile.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExtensionProfileSet implements IExtensionProfileSet {

	/**
	 * Returns a new, empty set for any key purpose.
	 */
	static public IExtensionProfileSet createCommonPKICorePublicKeyCertificate(
			EnumKeyPurpose keyPurpose) {
		IExtensionProfileSet eps = new ExtensionProfileSet();
		return eps;
	}

	static public IExtensionProfileSet createCommonPKISigGPublicKeyCertificate(
			EnumKeyPurpose keyPurpose) {
		// The cast holds only while the Core factory returns an ExtensionProfileSet. If it
		// returned some other IExtensionProfileSet implementation, this line would throw
		// ClassCastException.
		ExtensionProfileSet eps = (ExtensionProfileSet) createCommonPKICorePublicKeyCertificate(keyPurpose);
		eps.registerExtensionProfile(new ExtensionProfile("KeyUsage",
				"2.5.29.15", Requirement.MUST, Requirement.MUST, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("CertificatePolicies",
				"2.5.29.32", Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("SubjectDirectoryAttributes",
				"2.5.29.9", Requirement.MUST_NOT, Requirement.MAY, Requirement.MUST));
		// QCStatements are not registered for timestamping certificates
		if (keyPurpose != EnumKeyPurpose.TIMESTAMPING) {
			// A null key purpose is not equal to TIMESTAMPING, so QCStatements is registered in
			// that case as well.
			eps.registerExtensionProfile(new ExtensionProfile("QCStatements",
					"1.3.6.1.5.5.7.1.3", Requirement.SHOULD_NOT,
					Requirement.MUST, Requirement.MUST));
		}
		// This is the same OID that AdESLTVValidator treats as exempting a certificate from
		// revocation checks.
		eps.registerExtensionProfile(new ExtensionProfile("OCSPNocheck",
				"1.3.6.1.5.5.7.48.1.5", Requirement.SHOULD_NOT,
				Requirement.MUST_NOT, Requirement.SHOULD));
		eps.registerExtensionProfile(new ExtensionProfile("LiabilityLimitationFlag",
				"0.2.262.1.10.12.0", Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		// SigG specific OIDs
		eps.registerExtensionProfile(new ExtensionProfile("DateOfCertGen",
				"1.3.36.8.3.1", Requirement.MUST_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("Procuration",
				"1.3.36.8.3.2", Requirement.MUST_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("Admission",
				"1.3.36.8.3.3", Requirement.MUST_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("MonetaryLimit",
				"1.3.36.8.3.4", Requirement.SHOULD_NOT, Requirement.MUST_NOT, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("DeclarationOfMajority",
				"1.3.36.8.3.5", Requirement.MUST_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("Restriction",
				"1.3.36.8.3.8", Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("AdditionalInformation",
				"1.3.36.8.3.15", Requirement.SHOULD_NOT, Requirement.MAY, Requirement.MUST));
		eps.registerExtensionProfile(new ExtensionProfile("ICCSN",
				"1.3.36.8.3.6", Requirement.MUST_NOT, Requirement.MAY, Requirement.MAY));

		return eps;
	}

	static public IExtensionProfileSet createDefault() {
		return new ExtensionProfileSet();
	}

	/**
	 * Keyed by the profile's OID, so the set holds at most one profile per OID.
	 */
	private Map<String, IExtensionProfile> profiles;

	public ExtensionProfileSet() {
		super();
		profiles = new HashMap<String, IExtensionProfile>();
	}

	/**
	 * Returns a copy as an array, so changing the array does not affect the set. The order follows
	 * HashMap iteration and is not defined.
	 */
	public IExtensionProfile[] getExtensionProfiles() {
		return new ArrayList<IExtensionProfile>(profiles.values())
				.toArray(new IExtensionProfile[profiles.size()]);
	}

	/**
	 * Returns null when no profile is registered for the OID.
	 */
	public IExtensionProfile lookupExtensionProfile(String oid) {
		return profiles.get(oid);
	}

	/**
	 * A profile with an OID that is already registered silently replaces the existing one.
	 */
	public void registerExtensionProfile(IExtensionProfile p) {
		profiles.put(p.getOid(), p);
	}

	/**
	 * Removes by OID, so this also removes a different profile instance that has the same OID.
	 */
	public void unregisterExtensionProfile(IExtensionProfile p) {
		profiles.remove(p.getOid());
	}

}
