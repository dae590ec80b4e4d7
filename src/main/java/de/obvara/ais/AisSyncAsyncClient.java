package de.obvara.ais;

import com.dorvovex.ais.service.IDigitalSignatureService;
import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.security.KeyStore;

import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

/**
 * This class encapsulates (and wraps around) the basic AIS client with a synchronized mode (with polling) in which
 * the consent URL is passed to the active consent provider.
 */
public class AisSyncAsyncClient implements IDigitalSignatureService {

	// Initializing the default values
	private int delay = 4_000;
	/**
	 * With the defaults, the poll waits 4 s × 5 = 20 s first, then 4 s for each of the other 119
	 * tries, about 8.3 minutes in all.
	 */
	private int maxRetries = 120;

	/**
	 * The base client to be encapsulated
	 */
	private AisClient baseClient;

	/**
	 * Standard constructor.
	 *
	 * @param targetUrl
	 *            AIS target URL.
	 * @param store
	 *            Keystore containing AIS client certificate and key.
	 * @param password
	 *            Client certificate password.
	 */
	public AisSyncAsyncClient(final String targetUrl, final KeyStore store, final Secret password) {
		this.baseClient = new AisClient(targetUrl, store, password);
	}

	@Override
	public PendingResponse pending(Pending arg0) {
		// Polling is only done internally by sign, so a direct pending call is refused.
		throw new UnsupportedOperationException();
	}

	/**
	 * Internal method polling the AIS server for pending responses.
	 * 
	 * @param claimedIdentity
	 *            Claimed identity as used
	 * @param responseID
	 *            Response ID as returned from first (incomplete) call to AIS server. This response ID is used for
	 *            subsequent calls of the {@code pending} method.
	 * @return The response of the final {@code pending} call.
	 */
	protected SignResponse pollForResponse(final String claimedIdentity, final String responseID) {
		final PendingRequestBuilder builder = new PendingRequestBuilder();
		builder.withDorvovexProfile().withClaimedIdentity(claimedIdentity).withResponseID(responseID);
		final PendingRequest request = builder.getBaseRequest();

		SignResponse response = null;
		// The first sleep is longer because a signature that needs consent cannot finish before
		// the user reacts.
		int initialDelayFactor = 5;

		for (int retries = 0; retries < maxRetries; ++retries) {
			ThreadTools.sleep(delay * initialDelayFactor);
			initialDelayFactor = 1; // only the first call waits five times the delay

			try {
				final Pending pending = new Pending();
				pending.setPendingRequest(request);
				final PendingResponse pendingResponse = baseClient.pending(pending);
				response = pendingResponse.getSignResponse();
			} catch (AisClientException e) {
				// Network I/O problems count as transient and use up one retry. Any other failure,
				// such as a SOAP fault, ends polling at once.
				if (ExceptionTools.isInChain(e, IOException.class)) {
					PACKAGE.Log.warn(e.getMessage(), e);
					continue;
				} else {
					throw e;
				}
			}

			try {
				// The constructor throws ResultException as soon as the result major is no longer
				// Pending. That is the sign of a final answer, success or failure, which is
				// returned as is.
				new PendingResponseFacade(response);
			} catch (ResultException e) {
				return response;
			}
		}

		// Reached after maxRetries pending replies in a row. A maxRetries of zero or less throws
		// here without ever polling.
		throw new ResponseTimeOutException();
	}

	/**
	 * Sets the delay time between calls to AIS to check for completion.
	 * 
	 * @param delay
	 *            Delay time in milliseconds.
	 */
	public void setDelay(final int delay) {
		this.delay = delay;
	}

	/**
	 * Sets the maximum number of retries of calls to the AIS server to wait for completion.
	 * 
	 * @param maxRetries
	 *            Number calls to AIS for completion.
	 */
	public void setMaxRetries(final int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public SignResponse sign(SignRequest arg0) {
		// The facade constructor rejects a null request with IllegalArgumentException.
		final SignRequestFacade facade = new SignRequestFacade(arg0);
		// we currently do not accept asynchronous flow requests
		if (facade.isAsynchronousProfile()) {
			// A caller that already asks for asynchronous processing would expect to poll itself,
			// which this wrapper does not support.
			throw new IllegalArgumentException();
		}

		// since this implementation is intended to wait for responses; act like asynchronous profile is required:
		new SignRequestBuilder(arg0).withAdditionalProfileAsync().withAdditionalProfileRedirect();

		// invoke sign using the prepared request
		final SignResponse signResponse = baseClient.sign(arg0);

		// check for asynchronous route
		final PendingResponseFacade responseFacade;
		try {
			responseFacade = new PendingResponseFacade(signResponse);
		} catch (ResultException e) {
			// anything else than the pending response is returned to the caller as is
			return signResponse;
		}

		// grab out the URL to inform the user
		final String consentUrl = responseFacade.getConsentUrl();
		// The provider is closed in finally, even when polling fails or times out.
		IConsentProvider consentProvider = null;
		if (consentUrl != null) {
			consentProvider = ConsentProvider.get();
			consentProvider.requestConsent(consentUrl);
		}
		String claimedIdentity = null;
		// Needs optional inputs to be present, which the profile step above guarantees. If several
		// claimed identities appear, the last one wins, and it must match the original request for
		// polling.
		for (Object any : arg0.getOptionalInputs().getAny()) {
			if (any instanceof ClaimedIdentity) {
				claimedIdentity = ((ClaimedIdentity) any).getName().getValue();
			}
		}
		try {
			// wait for the response to the initial request
			return pollForResponse(claimedIdentity, responseFacade.getResponseID());
		} finally {
			if (consentProvider != null) {
				consentProvider.close();
			}
		}
	}

}
