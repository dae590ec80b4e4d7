/*
 * Builds a SignMeSigner for a sign me device from an argument map. A SignMePrincipal given as
 * "signerIdentifier" is used directly. Otherwise the device's principals are searched with a
 * SignMePrincipalFilter built from an optional username and a principal filter. That filter comes
 * from "principalFilter" or, failing that, from a certificate under "signerIdentifier". The first
 * match is used, and the signer gets its identity verification type from the arguments.
 */
package de.obvara.security.device.signme.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.signme.common.IdentityVerificationType;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.device.signme.device.SignMePrincipalFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Iterator;

public class SignMeSignerFactory extends
		CommonSecurityApplicationFactory<SignMeDevice, SignMeSigner> {

	public static final String ARG_USERNAME = "username";

	public static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	@Override
	protected SignMeSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		SignMePrincipal principal = null;
		Object signerIdentifier = args.get("signerIdentifier");
		if (signerIdentifier instanceof SignMePrincipal) {
			principal = (SignMePrincipal) signerIdentifier;
		} else {
			IPrincipalFilter principalFilter = getPrincipalFilter(args,
					ARG_PRINCIPAL_FILTER);
			// Without an explicit filter, the signer certificate (if any) becomes the filter by
			// equality.
			if (principalFilter == null) {
				IX509PublicKeyCertificate certificate = getCertificate(args,
						"signerIdentifier");
				if (certificate != null) {
					principalFilter = new CertificateIdentityPrincipalFilter(
							certificate);
				}
			}
			String username = ArgTools.getString(args, ARG_USERNAME, null);
			SignMePrincipalFilter filter = new SignMePrincipalFilter(username,
					principalFilter);
			// Only the first principal the device lists is taken; further matches are ignored.
			Iterator iterator = getDevice().listPrincipals(filter);
			if (iterator.hasNext()) {
				principal = (SignMePrincipal) iterator.next();
			}
		}
		// Reached with null when no principal was passed or found, and reported as an
		// ObjectCreationException wrapping a SecurityApplicationException.
		if (principal == null) {
			throw new ObjectCreationException(new SecurityApplicationException(
					"no principal found"));
		}
		SignMeSigner signer = new SignMeSigner(getDevice(), principal);
		// Falls back to the name of FT_E_ID when "enrollment.identityVerificationType" is absent.
		signer.setIdentityVerificationType(IdentityVerificationType.create(
				ArgTools.getString(args, "enrollment.identityVerificationType",
						IdentityVerificationType.FT_E_ID.getName())));
		return signer;
	}

	/**
	 * An IPrincipalFilter is returned as is, and a non-empty String is parsed by
	 * PrincipalFilterTools. A missing value or an empty string means no filter, and any other type
	 * fails with an ObjectCreationException.
	 */
	protected IPrincipalFilter getPrincipalFilter(IArgs args, String name)
			throws ObjectCreationException {
		Object digestFilter = args.get(name);
		if (digestFilter == null) {
			return null;
		}
		if (digestFilter instanceof IPrincipalFilter) {
			return (IPrincipalFilter) digestFilter;
		}
		if (digestFilter instanceof String) {
			// The string is read under ARG_PRINCIPAL_FILTER rather than under name; the only call
			// here passes that same key.
			String filterString = ArgTools
					.getString(args, ARG_PRINCIPAL_FILTER, null);
			if (StringTools.isEmpty(filterString)) {
				return null;
			}
			return PrincipalFilterTools.createFilter(filterString);
		}
		throw new ObjectCreationException(
				"Unsupported type for principal filter.");
	}

	public Class<SignMeSigner> getResultType() {
		return SignMeSigner.class;
	}

}
