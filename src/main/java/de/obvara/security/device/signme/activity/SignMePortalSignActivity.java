package de.obvara.security.device.signme.activity;

import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.SignatureTask;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.common.SignatureFormat;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

/**
 * An activity that handles CMS/CAdES signing using SignMe.
 *
 */
public class SignMePortalSignActivity<P extends IActivity<?>>
		extends SignMeActivity<List<byte[]>, P> {

	private SignatureProcess signatureProcess;

	private SignMePrincipal principal;

	private SignatureFormat signatureFormat = SignatureFormat.CMS_BASIC;

	public SignMePortalSignActivity() {
		super();
	}

	public SignMePortalSignActivity(final P parent) {
		super(parent);
	}

	/**
	 * Check if the signature process state successfully finished or failed.
	 */
	public void checkSignatureProcessState() {
		// Once the activity is done, further checks are ignored so a late poll cannot finish or
		// fail it twice.
		if (isDone()) {
			return;
		}
		try {
			if (signMeGetSignatureProcessIsFinished()) {
				// The result is fetched only after every item has left the REQUESTED state.
				finish(signMeGetSignatureProcessResult());
			}
		} catch (Exception e) {
			fail(SignMeTools.handleError(e));
		}
	}

	/**
	 * While the signature process is not finished yet, check it a few times.
	 */
	protected void checkSignatureProcessStateLoop() {
		if (isDone()) {
			return;
		}
		try {
			Log.debug("{} checkSignatureProcessStateLoop enter", getLogLabel());
			long waitTime = 1000;
			for (int count = 1; count < 10; count++) {
				// Sleeps before the first check, so the service is never polled right after the
				// loop starts.
				Thread.sleep(waitTime);
				checkSignatureProcessState();
				if (isDone()) {
					return;
				}
				Log.trace("{} checkSignatureProcessStateLoop {} wait...",
						getLogLabel());
				waitTime = (long) (waitTime * 1.5);
			}
			throw new AuthenticationTimeout();
		} catch (Exception e) {
			// Covers both the timeout and an interrupted sleep; either one fails the activity.
			fail(SignMeTools.handleError(e));
		}
	}

	/**
	 * Create and add a new item to be processed for a signature task.
	 *
	 * @param items
	 *            The changeable list of items to be signed.
	 * @param signatureTask
	 *            The signature task to be signed
	 * @throws SecurityApplicationException
	 */
	protected void createItemToBeProcessed(final List<ItemToBeProcessed> items,
			final SignatureTask signatureTask)
			throws SecurityApplicationException {
		ItemToBeProcessed itemToBeProcessed = new ItemToBeProcessed();
		itemToBeProcessed.setName(signatureTask.name);
		itemToBeProcessed.setContent(signatureTask.data);
		items.add(itemToBeProcessed);
	}

	/**
	 * An interaction that waits for the user to finish the consent screen.
	 *
	 * @return The interaction.
	 */
	public IInteraction<Void, Void> enterConsentInteraction() {
		final CompletableFuture<Void> future = new CompletableFuture<Void>();
		final CompletableFuture<Void> nextFuture = future
				.thenAccept(v -> {
					Log.debug("{} consent interaction finished",
							getLogLabel());
					// The consent screen closing does not mean signing is complete; if items are
					// still REQUESTED, the activity stays open and is not finished here.
					checkSignatureProcessState();
				}).exceptionally(e -> {
					final SecurityApplicationException ex = SignMeTools
							.handleError(e);
					final String message = ExceptionTools.getMessage(ex);
					Log.debug("{} consent interaction failed {}",
							getLogLabel(), message);
					// On a failed or aborted consent, the remote process is cancelled before the
					// activity is marked as failed.
					signMeCancelSignatureProcess();
					fail(ex);
					throw SignMeTools.rethrowable(e);
				});
		return new SimpleInteraction<>(null, future, nextFuture);
	}

	/**
	 * The URL of the use consent screen.
	 *
	 * @return The URL of the user consent screen.
	 */
	public String getConsentInteractionUrl() {
		// Requires signPrepare to have created the process, otherwise this throws a
		// NullPointerException.
		return createInteractionUrlWithUser(
				getSignatureProcess().getSignatureProcessURL());
	}

	@Override
	public String getLogLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.getLogLabel());
		sb.append(", process ");
		if (getSignatureProcess() == null) {
			sb.append("undefined");
		} else {
			sb.append(getSignatureProcess().getSignatureProcessId());
		}
		return sb.toString();
	}

	/**
	 * Use the reference to looked up PKI device to access the device data.
	 *
	 * @return The device.
	 */
	public SignMePrincipal getPrincipal() {
		return principal;
	}

	/**
	 * The signature format that will be used. This attribute defaults to
	 * {@link SignatureFormat#CMS_BASIC}.
	 *
	 * @return The used {@link SignatureFormat}.
	 */
	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	/**
	 * The signature process created by the device.
	 *
	 * @return The signature process created by the device.
	 */
	public SignatureProcess getSignatureProcess() {
		return signatureProcess;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancels the remote process as well; this does nothing if no process was created yet.
		signMeCancelSignatureProcess();
	}

	/**
	 * Use the set PKI device as a base for the signature.
	 *
	 * @param principal
	 *            The device.
	 */
	public void setPrincipal(final SignMePrincipal principal) {
		Log.debug("{} setPrincipal {}", getLogLabel(),
				principal == null ? "<undefined>" : principal.getUsername());
		this.principal = principal;
		// The username follows the principal and is cleared when the principal is null.
		setUsername(principal == null ? null : principal.getUsername());
	}

	/**
	 * A different signature format than
	 * {@link SignatureFormat#CMS_BASIC} can be given.
	 *
	 * @param signatureFormat
	 *            The used {@link SignatureFormat}.
	 */
	public void setSignatureFormat(final SignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	/**
	 * Set the signature process object.
	 *
	 * @param signatureProcess
	 *            The signature process object.
	 */
	public void setSignatureProcess(final SignatureProcess signatureProcess) {
		this.signatureProcess = signatureProcess;
	}

	protected void signMeCancelSignatureProcess() {
		try {
			SignatureProcess sp = getSignatureProcess();
			if (sp == null) {
				// canceling not supported/necessary
				return;
			}
			getSession().cancelSignatureProcess(sp.getSignatureProcessId());
		} catch (Exception e) {
			final SecurityApplicationException ex = SignMeTools.handleError(e);
			// A failed cancel is only logged, so cancelling or failing the activity is never
			// interrupted by it.
			Log.warn("{} signMeCancelSignatureProcess failed ({})",
					getLogLabel(), ExceptionTools.getMessage(ex));
		}
	}

	protected SignatureProcess signMeCreateSignatureProcess()
			throws SecurityApplicationException {
		RedirectURLs redirectURLs = createRedirectUrls();
		// Requires a principal to be set; the signature type depends on both its signature level
		// and the chosen format.
		String signatureType = SignMeTools.getSignatureTypeDigest(
				getPrincipal().getSignatureLevel(), getSignatureFormat());
		String user = getPrincipal().getUsername();
		try {
			// The process starts with no items; signUpdate adds the documents later. User consent
			// is requested, which makes the consent interaction necessary.
			return getSession().createSignatureProcess(
					signatureType, // signatureType,
					null, // targetContext
					user, // signerEmailAddress
					null, // certificateId
					new ArrayList<>(), // items to be signed
					redirectURLs,
					true // userConsent
			);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	protected List<Certificate> signMeGetCertificates(
			final String issuerCertificateId)
			throws SecurityApplicationException {
		try {
			return getSession().getCertificate(issuerCertificateId, true);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	protected boolean signMeGetSignatureProcessIsFinished()
			throws SecurityApplicationException {
		String signatureProcessId = getSignatureProcess()
				.getSignatureProcessId();
		try {
			SignatureProcess signatureProcessV2 = getSession()
					.getSignatureProcess(signatureProcessId, false, false,
							false);
			List<ItemProcessingResult> items = signatureProcessV2
					.getItemsAndTheirProcessingResults();
			for (ItemProcessingResult itemToBeProcessed : items) {
				SignatureState signatureState = itemToBeProcessed
						.getSignatureState();
				// An item that is still REQUESTED makes the whole process count as unfinished. An
				// error, timeout or cancel on any item fails the whole process, and other states
				// are taken as done.
				switch (signatureState) {
				case REQUESTED:
					// wait a bit and try again
					return false;
				case NOK_ERROR:
				case NOK_TIMEOUT:
					throw new SecurityApplicationException(
							"Signature " + signatureProcessId + " failed");
				case CANCELLED:
					throw new AuthenticationCanceled();
				default:
					// go to next item
				}
			}
			// Also true when the process has no items.
			return true;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Get the signature result.
	 *
	 * @return the signature result.
	 */
	protected List<byte[]> signMeGetSignatureProcessResult()
			throws SecurityApplicationException {
		String signatureProcessId = getSignatureProcess()
				.getSignatureProcessId();
		try {
			// Unlike the status poll, this asks for contents, and the results keep the item order
			// returned by the service.
			SignatureProcess signatureProcessV2 = getSession()
					.getSignatureProcess(signatureProcessId, true, false,
							false);
			List<ItemProcessingResult> itemsAndTheirProcessingResults = signatureProcessV2
					.getItemsAndTheirProcessingResults();
			List<byte[]> result = new ArrayList<>();
			for (ItemProcessingResult itemAndTheirProcessingResult : itemsAndTheirProcessingResults) {
				result.add(itemAndTheirProcessingResult
						.getContentOrSignedContent());
			}
			return result;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	protected void signMeUpdateSignatureProcess(
			final List<SignatureTask> signatureTasks)
			throws SecurityApplicationException {
		try {
			List<ItemToBeProcessed> items = new LinkedList<>();
			for (SignatureTask signatureTask : signatureTasks) {
				createItemToBeProcessed(items, signatureTask);
			}
			getSession().updateSignatureProcess(
					getSignatureProcess().getSignatureProcessId(), items);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}

	}

	public void signPrepare() throws SecurityApplicationException {
		Log.trace("{} signPrepare", getLogLabel());
		try {
			// Must run before signUpdate or the consent URL is used, because both need the process
			// ID created here.
			this.signatureProcess = signMeCreateSignatureProcess();
			final Certificate certificate = getSignatureProcess()
					.getCertificateV2();
			final List<Certificate> certificateIssuingCA = signMeGetCertificates(
					certificate.getIssuerCertificateId());

			// The path is the signer certificate first, followed by the issuing CA certificates
			// returned for its issuer ID.
			final IX509PublicKeyCertificate[] certificatePath = Stream
					.concat(Stream.of(certificate),
							certificateIssuingCA.stream())
					.map(cert -> cert.getCertificate()).map(data -> {
						try {
							return X509CertificateFactory.get().createCertificate(
									new ByteArrayInputStream(data));
						} catch (final CertificateException ex) {
							// Wrapped as unchecked so it can leave the lambda; the outer catch
							// turns it back through handleError.
							throw new CompletionException(ex);
						}
					}).toArray(IX509PublicKeyCertificate[]::new);
			getPrincipal().setCertificatePath(certificatePath);
			Log.debug("{} signPrepare finished", getLogLabel());
		} catch (final Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Add the signature tasks to the signature process.
	 *
	 * @throws SecurityApplicationException
	 */
	public void signUpdate(final List<SignatureTask> signatureTasks)
			throws SecurityApplicationException {
		Log.trace("{} signUpdate", getLogLabel());
		try {
			signMeUpdateSignatureProcess(signatureTasks);
			Log.debug("{} signUpdate finished", getLogLabel());
		} catch (final Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

}
