package com.rentatix.security.app.validation;

import com.rentatix.application.common.LocatorUseMemory;
import de.obvara.viewer.common.DocumentViewerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Provide a locator pointing to the signed version of the document wrapped into
 * a signature.
 * <p>
 * If successful, it opens this version with the trusted viewer or, if that
 * fails, with the default document viewer.
 */
public class ShowSignedVersionAction extends ValidationStateAction {
	public static final String ID = "ShowSignedVersionAction"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	public ShowSignedVersionAction(Object owner) {
		super(ID, owner);
		setLabel(Msg.getMessage("ShowSignedVersionAction.label")); //$NON-NLS-1$
	}

	/**
	 * @param call
	 *            Functor arguments.
	 * @return The locator of the signed version.
	 */
	protected ILocator getLocator(IFunctorCall call) {
		// Returns null when there is no state or extraction fails; perform then passes a null
		// locator to the loader.
		IVSSignatureContainerEntry state = (IVSSignatureContainerEntry) getState(call);
		if (state != null) {
			ISignatureContainerEntry entry = state.getEntry();
			try {
				return entry.getSignedDocument();
			} catch (IOException e) {
				Log.log(Level.WARN, "error extracting signed document version", //$NON-NLS-1$
						new Object[] { e });
			}
		}
		return null;
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		// extract the signed version as locator
		ILocator locator = getLocator(call);

		// load the locator
		Args documentLoaderArgs = Args.create();
		documentLoaderArgs.put("locator",//$NON-NLS-1$
				locator);
		documentLoaderArgs.put("locatorRecentContext",//$NON-NLS-1$
				getClass().getName());
		IDocument document = null;
		try {
			document = (IDocument) FunctorTools.perform(
					"com.rentatix.application.document.processor.DocumentLoaderFactory", //$NON-NLS-1$
					documentLoaderArgs);
		} catch (Exception e) {
			// no document was loaded (e.g. cancelled)
		}
		if (document == null) {
			return null;
		}

		try {
			// don't remember this document in the recent locator context
			document.removeAttribute(LocatorUseMemory.ATTR_LOCATORRECENTCONTEXT);

			// prepare the "viewer" args
			Args viewDocumentArgs = Args.create();
			viewDocumentArgs.put("document", document); //$NON-NLS-1$

			IProcessor processor = null;
			try {
				processor = (IProcessor) FunctorTools.launch(
						"com.rentatix.trusted.viewer.TrustedViewerFactory", //$NON-NLS-1$
						viewDocumentArgs);
			} catch (Exception e) {
				// trusted viewer not available -> standard viewer
			}
			// The default viewer is also used when the trusted viewer launched but returned no
			// result.
			if (processor == null || processor.getResult() == null) {
				try {
					processor = (IProcessor) FunctorTools.launch(
							DocumentViewerFactory.ID, viewDocumentArgs);
				} catch (Exception e1) {
					throw new FunctorExecutionException(e1);
				}
			}
			return document;
		} finally {
			// The loader's reference is released once the viewer has been launched, whether or not
			// the launch succeeded.
			document.release(document);
		}
	}
}
