/*
 * Batch action that signs each target document with a single signer session shared by the whole
 * run. begin creates the session, either silently through a functor or interactively through a
 * wizard, and stores it with a state marker as run attributes. visit loads each target, signs it
 * and updates the target's state and reason. end stops the session, and error uses the stored
 * attributes to decide how failures are handled. visit reads the session from the run and calls it
 * directly, so begin must have stored a session before any target is visited.
 */
package de.obvara.stage.trusted.batch;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.DocumentSignerException;
import com.rentatix.security.document.signing.DocumentSignerSessionFactory;
import com.rentatix.security.document.signing.IDocumentSignerSession;
import com.rentatix.security.document.signing.ui.DocumentSignerSessionWizardFactory;

import de.obvara.batch.kernel.BatchAction;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileTarget;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTargetState;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.crypt.IPasswordProvider;
import de.obvara.pdf.crypt.PasswordProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class BatchSignatureAction extends BatchAction {

	/**
	 * Run attribute keys. One holds the signer session. The other holds a state string that is
	 * null before begin sets it, "created" after the session is obtained, and "failed" when
	 * creating it threw.
	 */
	private static final Attribute ATTR_SIGNER = new Attribute("signer");

	private static final Attribute ATTR_SIGNSTATE = new Attribute("signstate");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public BatchSignatureAction(IBatchActionFactory factory) {
		super(factory);
	}

	@Override
	public boolean begin(BatchRun run) throws BatchException {
		IArgs args = run.getArgs();
		try {
			IDocumentSignerSession signer;
			// In silent mode the session is launched straight from the run arguments; otherwise
			// the signer session wizard starts from the same arguments and its result becomes the
			// session.
			if (Toolkit.get().isSilent()) {
				signer = (IDocumentSignerSession) FunctorTools.launch(
						DocumentSignerSessionFactory.ID, args);
			} else {
				IWizard wizard = (IWizard) WizardTools
						.lookupWizardFactory(DocumentSignerSessionWizardFactory.ID)
						.createInstance(args);
				wizard.start();
				signer = (IDocumentSignerSession) wizard.getResult();
			}
			run.setAttribute(ATTR_SIGNER, signer);
			run.setAttribute(ATTR_SIGNSTATE, "created");
			return true;
		} catch (FunctorCancelledException e) {
			// canceled by user
			return false;
		} catch (Exception e) {
			// Recording "failed" before rethrowing lets error() tell a failed creation apart from
			// a run that stopped before begin recorded anything.
			run.setAttribute(ATTR_SIGNSTATE, "failed");
			throw new BatchException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void end(BatchRun run) {
		IDocumentSignerSession signer = (IDocumentSignerSession) run
				.getAttribute(ATTR_SIGNER);
		if (signer != null) {
			signer.stop();
		}
	}

	@Override
	public boolean error(BatchRun run, IBatchTarget target, Exception e)
			throws BatchException {
		// Three cases. With no state, the run stopped at or before the initial dialog and the base
		// handling applies. With a state but no signer, for example after a failed creation or a
		// null wizard result, false is returned. Otherwise the base handling applies.
		if (run.getAttribute(ATTR_SIGNSTATE) == null) {
			// the batch was stopped at the initial dialog (or dialog
			// construction)
			return super.error(run, target, e);
		}
		if (((IDocumentSignerSession) run.getAttribute(ATTR_SIGNER)) == null) {
			// the signer could not be created
			return false;
		}
		return super.error(run, target, e);
	}

	@Override
	public String getLabel() {
		return Msg.getString("BatchSignatureAction.Label");
	}

	protected IDocument load(ILocator locator) throws IOException {
		// The document type comes from the locator's type, or a default when no type matches it;
		// if neither yields a type, loading fails with an IOException naming the locator.
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtensionOrDefault(locator.getType());
		if (documentType == null) {
			throw new IOException("unknown document type for '"
					+ locator.getFullName() + "'");
		}
		try {
			// it is possible to pass arguments to the loading process if
			// necessary
			HashMap args = new HashMap();
			// The password provider attached to the load arguments always answers null.
			PasswordProvider.setPasswordProvider(args,
					new IPasswordProvider() {

						@Override
						public char[] getPassword() {
							return null;
						}

					});
			return documentType.createFromLocator(locator, new Args(args));
		} catch (IOException e) {
			// IOExceptions pass through unchanged and any other exception is wrapped, so visit's
			// IOException branch covers every exception thrown while loading.
			throw e;
		} catch (Exception e) {
			throw new IOException("error loading document", e);
		}
	}

	@Override
	public boolean visit(BatchRun run, IBatchTarget target)
			throws BatchException {
		IDocumentSignerSession signer = (IDocumentSignerSession) run
				.getAttribute(ATTR_SIGNER);
		String container = null;
		IDocument document = null;
		IDocument result = null;
		try {
			document = load(target.getLocator());
			ISignatureContainer signatureContainer = signer.sign(document);

			// attach the result to the target
			// the target will be released later
			//
			// detached => separate signature file, otherwise incremental update
			if (signatureContainer.isDetached()) {
				// The detached container's full name becomes the file of a new file target
				// attached to the current target.
				container = signatureContainer.getLocator().getFullName();
				target.attach(new BatchFileTarget(run, null, new File(container)));
			} // else OK
				// append information if this batch target already has a
				// reason (e.g. warning)
			if (target.getState() == BatchTargetState.INITIAL) {
				// State transitions: INITIAL becomes OK, and WARNING becomes OK_WARNING with the
				// signed reason appended on a new line after the existing reason. Any other state
				// stays unchanged but has its reason replaced.
				target.setState(BatchTargetState.OK);
				target.setReason(Msg
						.getString("BatchSignatureAction.ReasonSigned"));
			} else if (target.getState() == BatchTargetState.WARNING) {
				target.setState(BatchTargetState.OK_WARNING);
				target.setReason(target.getReason()
						+ StringTools.LS
						+ Msg.getString("BatchSignatureAction.ReasonSigned"));
			} else {
				target.setReason(Msg
						.getString("BatchSignatureAction.ReasonSigned"));
			}
			return true;
		} catch (IOException e) {
			// load wraps non-IO failures, so their real error is the cause and supplies the
			// message; for example, a parse error wrapped as "error loading document" shows the
			// parse error's own text.
			Throwable root = e.getCause() == null ? e : e.getCause();
			// document could not be loaded
			target.setReason(Msg.getString(
					"BatchSignatureAction.ErrorDocumentLoader",
					new Object[] { root.getLocalizedMessage() }));
			throw new BatchException(root.getLocalizedMessage(), root);
		} catch (DocumentSignerException e) {
			target.setReason(Msg.getString(
					"BatchSignatureAction.ErrorDocumentSigner",
					new Object[] { e.getLocalizedMessage() }));
			throw new BatchException(e.getLocalizedMessage(), e);
		} finally {
			// Only the loaded source document is released here, and this also happens when signing
			// throws.
			if (document != null) {
				document.release(document);
			}
			// do NOT release result here, otherwise it will not be usable
			// result is in process of being released in any case or is IStorage
		}
	}

}
