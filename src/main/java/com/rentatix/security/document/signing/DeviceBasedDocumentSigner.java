package com.rentatix.security.document.signing;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Base of the document signers that create the signature value with a digest signer (arg
 * <code>digestSigner</code>: an {@link ISigner} or its instance spec). Running the signer
 * prepares the digest signer, then {@link #basicSign()} writes the signature; the result is the
 * {@link ISignatureContainer}. The signature's location is decided by the
 * {@link #getLocatorCreationStrategy() locator strategy} (arg <code>destination</code> asks for
 * one). The document must not change on disk while it is signed.
 */
public abstract class DeviceBasedDocumentSigner extends CommonDocumentProcessor implements IDocumentSigner,
		IFunctor<Object> {

	public static final String ARG_DESTINATION = "destination"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ISigner digestSigner;

	private boolean digestSignerOwned;

	/**
	 * -1 means that no time was taken (or there is no file), and the consistency check is then
	 * skipped.
	 */
	private long documentModified = -1;

	protected DeviceBasedDocumentSigner(IFactory<?> factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Make the digest signer ready: created from the args when needed, certificate path built.
	 */
	protected void basicPrepareDigestSigner() throws Exception {
		ISigner signer = getDigestSigner();
		if (signer == null) {
			throw new DocumentSignerException(Msg.getString("DeviceBasedDocumentSigner.ErrorNoSigner")); //$NON-NLS-1$
		}
		signer.buildCertificatePath();
	}

	@Override
	protected void basicRun() throws Exception {
		// The time is taken before the signer is prepared, so any change made while the PIN is
		// entered or the path is built is also caught.
		documentModified = getDocumentModified();
		basicPrepareDigestSigner();
		setResult(basicSign());
		ok();
	}

	/**
	 * Create the signature.
	 */
	protected abstract ISignatureContainer basicSign() throws Exception;

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// Only a signer this object created from the args is disposed; one that was passed in
		// belongs to the caller.
		if (digestSignerOwned && digestSigner != null) {
			digestSigner.dispose();
			digestSigner = null;
		}
	}

	@Override
	protected Exception castException(Exception e) {
		// Exceptions that are already signer failures are kept as they are; all others are
		// wrapped, with the cause attached.
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	/**
	 * Fail when the document's file changed since signing started (what is signed would not be
	 * what the user saw).
	 */
	public void checkSignedDocumentConsistency() throws DocumentSignerException {
		if (documentModified >= 0 && getDocumentModified() != documentModified) {
			throw new DocumentSignerException(getSignedDocManipulationMessage());
		}
	}

	/**
	 * The locator the signature is written to.
	 */
	public ILocator createDestinationLocator() throws DocumentSignerException {
		Object destination = getArgs().get(ARG_DESTINATION);
		ILocator locator = destination instanceof ILocator ? (ILocator) destination : null;
		// A non-locator value, such as a path string, is converted by ArgTools; a null arg leaves
		// the choice to the strategy.
		if (locator == null && destination != null) {
			locator = ArgTools.getLocator(getArgs(), ARG_DESTINATION, null, null);
		}
		try {
			return getLocatorCreationStrategy().createLocator(getDocument(), locator);
		} catch (IOException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The attribute certificates to embed (arg <code>attributeCertificates</code>).
	 */
	public List<IX509AttributeCertificate> getAttributeCertificates() {
		return AdESSignerTools.getAttributeCertificates(getArgs());
	}

	/**
	 * The hash of the data to sign: arg <code>digester</code>, else the signer's preferred
	 * algorithm, limited to what the signer supports.
	 */
	public IDigester getDigester() {
		ISigner signer = getDigestSigner();
		if (signer == null) {
			// With no signer there are no supported algorithms to limit the choice, so SHA256 is
			// the default.
			return DigestTools.getDigester(getArgs(), "SHA256", null); //$NON-NLS-1$
		}
		return DigestTools.getDigester(getArgs(), signer.getPreferredHashAlgorithmName(),
				signer.getSupportedHashAlgorithmNames());
	}

	@Override
	public synchronized ISigner getDigestSigner() {
		if (digestSigner == null) {
			// Resolved once; later calls return the same signer, even if the args change.
			Object arg = getArgs().get(ISigner.ARG_DIGESTSIGNER);
			if (arg instanceof ISigner) {
				digestSigner = (ISigner) arg;
			} else if (arg != null) {
				try {
					digestSigner = SignerTools.getSigner(getArgs(), ISigner.ARG_DIGESTSIGNER);
					// Ownership is set only for a signer created here, so basicStop disposes only
					// that one.
					digestSignerOwned = digestSigner != null;
				} catch (Exception e) {
					// Wrapped because this getter cannot throw checked exceptions.
					throw new TunnelingException(e);
				}
			}
		}
		return digestSigner;
	}

	/**
	 * The last modification time of the document's file, -1 if it has none.
	 */
	protected long getDocumentModified() {
		IDocument document = getDocument();
		if (document == null || document.getLocator() == null) {
			return -1;
		}
		File file = new File(document.getLocator().getFullName());
		// Only a real file has a modification time; any other location gives -1, which turns the
		// check off.
		return file.isFile() ? file.lastModified() : -1;
	}

	protected abstract SignatureLocatorCreationStrategy getLocatorCreationStrategy();

	protected String getSignedDocManipulationMessage() {
		return Msg.getString("DeviceBasedDocumentSigner.ErrorDocumentChanged"); //$NON-NLS-1$
	}

	/**
	 * The timestamp device for signature timestamps (arg <code>timestampDevice</code>), or
	 * <code>null</code>.
	 */
	public Object getTimestampDevice() {
		return getArgs().get("timestampDevice"); //$NON-NLS-1$
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		try {
			// start() runs basicRun; its outcome is then read from the state flags.
			start();
		} catch (ComponentException e) {
			// The cause is passed on so that callers see the failure itself, not the component
			// wrapper.
			throw new FunctorExecutionException(e.getCause() == null ? e : e.getCause());
		}
		if (isCancelled()) {
			throw new FunctorCancelledException();
		}
		if (isFailed()) {
			throw new FunctorExecutionException(getException());
		}
		return getResult();
	}

	/**
	 * Write the (signed) document to <code>locator</code>.
	 */
	public void saveDocument(ILocator locator) throws IOException {
		IDocument document = getDocument();
		if (!(document instanceof CommonDocument)) {
			throw new IOException("document cannot be saved: " + document); //$NON-NLS-1$
		}
		((CommonDocument<?>) document).save(locator);
		// The time is taken again after saving, so that our own write is not later reported as an
		// outside change.
		documentModified = getDocumentModified();
	}

	public void setDigestSigner(ISigner digestSigner) {
		this.digestSigner = digestSigner;
		// A signer set here is never disposed by this object.
		this.digestSignerOwned = false;
	}
}
