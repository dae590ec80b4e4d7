package de.obvara.security.method.ades;

import static de.obvara.security.method.ades.IAdESSigner.*;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.List;

public class AdESSignerTools {

	/**
	 * Retrieve the defined attribute certificates from <i>args</i>
	 * 
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The list of attribute certificates.
	 */
	static public List<IX509AttributeCertificate> getAttributeCertificates(
			IArgs args) {
		// Falls back to an empty list when the argument is absent.
		return ArgTools.getList(args, ARG_ATTRIBUTECERTIFICATES,
				Collections.emptyList());
	}

	/**
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The commitment type indication for a signature.
	 * @throws ObjectCreationException
	 */
	static public ICommitmentTypeIndication getCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		// An absent commitment type means the signature carries none, so null is returned instead
		// of creating one.
		Object spec = args.get(ARG_COMMITMENTTYPE);
		if (spec == null) {
			return null;
		}
		return PolicyTools.createCommitmentTypeIndication(spec);
	}

	/**
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The revocation info depth to use as defined in <i>args</i>
	 */
	static public RevocationInfoDepth getRevocationInfoDepth(IArgs args) {
		// An OCSP flag takes precedence over an explicit revocation info depth; when neither is
		// given, the depth falls back to the enum's default.
		RevocationInfoDepth revocationInfoDepth = null;
		// With no OCSP flag defined this yields false, so only an explicit true selects SIGNER
		// depth.
		if (AdESSignerTools.isIncludeOcsp(args, false)) {
			revocationInfoDepth = RevocationInfoDepth.SIGNER;
		} else if (args.isDefined(ARG_INCLUDEREVOCATIONINFO)) {
			revocationInfoDepth = (RevocationInfoDepth) ArgTools.getEnumItem(args,
					RevocationInfoDepth.META,
					ARG_INCLUDEREVOCATIONINFO);
		}
		// Covers both an absent argument and one that does not resolve to a depth item.
		if (revocationInfoDepth == null) {
			revocationInfoDepth = (RevocationInfoDepth) RevocationInfoDepth.META.getDefault();
		}
		return revocationInfoDepth;
	}

	/**
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The revocation info type to use as defined in <i>args</i>
	 */
	static public RevocationInfoType getRevocationInfoType(IArgs args) {
		return (RevocationInfoType) ArgTools.getEnumItem(args, RevocationInfoType.META,
				ARG_REVOCATIONINFOTYPE);
	}

	/**
	 * 
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The policy reference (signature policy) for a signature.
	 * @throws ObjectCreationException
	 */
	static public IPolicyReference getSignaturePolicy(IArgs args)
			throws ObjectCreationException {
		// An absent policy yields null, meaning no signature policy is set.
		Object spec = args.get(ARG_SIGNATUREPOLICY);
		if (spec == null) {
			return null;
		}
		return PolicyTools.createPolicyReference(spec);
	}

	/**
	 * Get the signer definition that must be used for creating a signature.
	 * 
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return The signer instance that must be used.
	 */
	static public ISigner getSigner(IArgs args) {
		// The cast fails with ClassCastException if the argument holds something other than an
		// ISigner.
		return (ISigner) args.get(ARG_SIGNER);
	}

	/**
	 * Retrieve an instance of {@link ITimestampCreator} used for timestamping.
	 * 
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return An instance of {@link ITimestampCreator}
	 * @throws ObjectCreationException
	 */
	static public ITimestampCreator getTimestampCreator(IArgs args)
			throws ObjectCreationException {
		return TimestampTools.createTimestampCreator(args
				.get(ARG_TIMESTAMPDEVICE));
	}

	/**
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @return <code>true</code> if the signature-creator should include signer
	 *         certificates in the signature.
	 */
	static public boolean isIncludeCertificates(IArgs args) {
		// Certificates are included unless the argument explicitly disables them.
		return ArgTools.getBoolean(args, ARG_INCLUDECERTIFICATES, true);
	}

	/**
	 * Retrieve the OCSP information inclusion flag.
	 * 
	 * @param args
	 *            An instance implementing the <code>Args</code> interface.
	 * @param defaultValue
	 *            [bool] The default value if no flag is defined.
	 * @return <code>true</code> if OCSP revocation information must be included
	 *         in the signature.
	 */
	static protected boolean isIncludeOcsp(IArgs args, boolean defaultValue) {
		return ArgTools.getBool(args, ARG_INCLUDEOCSP, defaultValue);
	}
}
