/*
 * Reaches the remote signing service through one partner account held in a PartnerAccess.
 * getPartnerSession calls login before it reads the API session, and listPrincipals uses that
 * session. For a user named in a SignMePrincipalFilter, listPrincipals asks the service for the
 * signer status once and then for a token per signature level. It builds one SignMePrincipal for
 * each level that has a token and that the filter accepts. Service failures are logged rather than
 * thrown, so callers see fewer or no principals. initSecurityApplication binds a signer factory to
 * this device when the signer descriptor is set up.
 */
package de.obvara.security.device.signme.device;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.signme.app.signature.PartnerAccess;
import de.obvara.security.device.signme.app.signature.SignMeSignerFactory;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.common.SignatureLevel;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device for the sign-me remote signature service, accessed with the
 * credentials of a partner (application provider).
 * <p>
 * The principals of a user are looked up when listed with a
 * {@link SignMePrincipalFilter} naming the user: one per signature level the user
 * holds a token for.
 */
@FactoredBy(factory = SignMeDeviceProvider.class)
public class SignMeDevice extends CommonDevice<SignMeDeviceProvider> {

	private static final ILogger Log = LogTools.getLogger(SignMeDevice.class);

	/**
	 * Handed in by the provider; holds the service API, the partner credentials and the session
	 * that every call of this device uses.
	 */
	private final PartnerAccess partnerAccess;

	protected SignMeDevice(SignMeDeviceProvider provider, String id, PartnerAccess partnerAccess) {
		super(provider, id);
		this.partnerAccess = partnerAccess;
	}

	public PartnerAccess getPartnerAccess() {
		return partnerAccess;
	}

	/**
	 * The session of the partner, logged in on first use; <code>null</code> if the
	 * login fails.
	 */
	public ApiSession getPartnerSession() {
		try {
			// Called on every request before the session is read; a failure is only logged, so
			// callers go on and must handle a null session.
			partnerAccess.login();
		} catch (SecurityApplicationException e) {
			Log.warn(e.getMessage(), e);
		}
		return partnerAccess.getApiSession();
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		super.initSecurityApplication(descriptor);
		// Only the signer descriptor gets a factory here; other descriptor types keep only what
		// the superclass sets up.
		if (descriptor.getType() == ISigner.class) {
			SignMeSignerFactory factory = new SignMeSignerFactory();
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter principalFilter) {
		// A filter of another type, or one without a username, falls back to the superclass
		// listing, and no service call is made.
		String username = principalFilter instanceof SignMePrincipalFilter
				? ((SignMePrincipalFilter) principalFilter).getUsername() : null;
		if (username == null) {
			return super.listPrincipals(principalFilter);
		}
		List<IPrincipal> result = new ArrayList<IPrincipal>();
		ApiSession session = getPartnerSession();
		// A failed login yields an empty iterator, not an exception.
		if (session == null) {
			return result.iterator();
		}
		try {
			// The status is fetched once per listing and handed to each principal built below.
			SignerStatus status = SignMeTools.signMeGetSignerStatus(session, username, null);
			// Levels are tried in enum order and a level without a token for the user is skipped:
			// a user with tokens for two levels gets at most two principals.
			for (SignatureLevel level : SignatureLevel.values()) {
				if (!SignMeTools.signMeGetToken(session, username, level.getCapability())
						.isPresent()) {
					continue;
				}
				SignMePrincipal principal = new SignMePrincipal(this, username, level, status);
				// The filter is asked again for each principal, so its nested filter can still
				// narrow the result, for example by level.
				if (principalFilter.accept(principal)) {
					result.add(principal);
				}
			}
		} catch (SecurityApplicationException e) {
			// A service error ends the loop, but the principals collected before it are still
			// returned.
			Log.warn(e.getMessage(), e);
		}
		return result.iterator();
	}

}
