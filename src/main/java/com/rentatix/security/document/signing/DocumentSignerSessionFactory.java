/*
 * Runs a signing session that holds one digest signer for many documents. The run step takes the
 * signer from arg digestSigner, or creates it from that arg, and switches it to batch mode. Each
 * sign call copies the session args, adds the document and the signer, and performs the document
 * signer factory on them. Stopping disposes the signer only when the session created it. Sign
 * works only after run and before stop, because the signer field is null outside that span.
 */
package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates document signer sessions: starting the session creates (and authenticates) the digest
 * signer of arg <code>digestSigner</code>; each document is then signed by the document signer of
 * arg <code>documentSigner</code> (an instance spec, {@link DocumentSignerFactory} by default)
 * with the session's args and signer.
 */
public class DocumentSignerSessionFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * A running signer session.
	 */
	public static class DocumentSignerSession extends CommonProcessor implements IDocumentSignerSession {

		/**
		 * Set by basicRun and cleared by basicStop; sign refuses to work while it is null.
		 */
		private ISigner signer;

		/**
		 * True only when the signer was created here from a spec rather than handed in as an
		 * ISigner object, so basicStop disposes only a signer the session owns.
		 */
		private boolean signerOwned;

		public DocumentSignerSession(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			Object arg = getArgs().get(ISigner.ARG_DIGESTSIGNER);
			// An ISigner given directly belongs to the caller and is used as it is, without being
			// marked as owned.
			if (arg instanceof ISigner) {
				signer = (ISigner) arg;
			} else {
				signer = SignerTools.getSigner(getArgs(), ISigner.ARG_DIGESTSIGNER);
				signerOwned = signer != null;
			}
			if (signer == null) {
				throw new DocumentSignerException(PACKAGE.Messages.getString("DeviceBasedDocumentSigner.ErrorNoSigner")); //$NON-NLS-1$
			}
			signer.setBatchMode(true);
			// the session stays running until it is stopped
		}

		@Override
		protected void basicStop() throws Exception {
			super.basicStop();
			if (signerOwned && signer != null) {
				signer.dispose();
			}
			signer = null;
		}

		@Override
		public ISigner getSigner() {
			return signer;
		}

		@Override
		public ISignatureContainer sign(IDocument document) throws DocumentSignerException {
			if (signer == null) {
				throw new DocumentSignerException(PACKAGE.Messages.getString("DeviceBasedDocumentSigner.ErrorNoSigner")); //$NON-NLS-1$
			}
			// The copy keeps per-document entries out of the session's own args, so a document put
			// here is not left in the args for the next sign call.
			IArgs args = getArgs().copy();
			args.put("document", document); //$NON-NLS-1$
			args.put(ISigner.ARG_DIGESTSIGNER, signer);
			InstanceSpec<?> spec = InstanceSpec.get(args, "documentSigner", Object.class, null); //$NON-NLS-1$
			// Without a documentSigner spec, or with a spec that has no factory,
			// DocumentSignerFactory.ID is performed.
			Object factory = spec == null || spec.getFactory() == null ? DocumentSignerFactory.ID : spec.getFactory();
			// Spec args override the copied session args, then document and signer are put again
			// so that a spec arg of the same name cannot replace them; for example, a spec holding
			// its own document entry still signs the document passed in.
			if (spec != null && spec.getArgs() != null) {
				for (String name : spec.getArgs().names()) {
					args.put(name, spec.getArgs().get(name));
				}
				args.put(ISigner.ARG_DIGESTSIGNER, signer);
				args.put("document", document); //$NON-NLS-1$
			}
			try {
				return (ISignatureContainer) FunctorTools.perform(factory, args);
			} catch (FunctorException e) {
				// A DocumentSignerException wrapped in the FunctorException is rethrown unchanged.
				// Any other cause is wrapped with its message, and the FunctorException itself
				// counts as the cause when it has none.
				Throwable cause = e.getCause() == null ? e : e.getCause();
				if (cause instanceof DocumentSignerException) {
					throw (DocumentSignerException) cause;
				}
				throw new DocumentSignerException(cause.getLocalizedMessage(), cause);
			}
		}
	}

	public static final String ID = DocumentSignerSessionFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new DocumentSignerSession(this);
	}

	@Override
	public Class getResultType() {
		return IDocumentSignerSession.class;
	}
}
