package com.rentatix.application.document.processor;

import com.rentatix.application.common.LocatorUseMemory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Loads a document: performing it with "locator" (a locator or a path; without one the user
 * chooses a file) gives the document, read by the document type its name says. With
 * "locatorRecentContext" the document's folder is remembered for that context.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocumentLoaderFactory extends CommonFactory<IFunctor> {

	public static final String ID = DocumentLoaderFactory.class.getName();

	/**
	 * Asks the user for a file to open; null when cancelled or without a display.
	 */
	public static String askFile(String context) {
		// Falls back to the default display when called off the UI thread.
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (display == null || display.isDisposed()) {
			return null;
		}
		// One-element array so the runnable can hand back the chosen path.
		final String[] result = new String[1];
		// Without a context there is no remembered folder, and the dialog opens at its default
		// location.
		final String start = context == null ? null : LocatorUseMemory.get().getLocation("load", context); //$NON-NLS-1$
		// syncExec runs the dialog on the UI thread and blocks until it closes, so result[0] is
		// set on return.
		display.syncExec(new Runnable() {
			public void run() {
				FileDialog dialog = new FileDialog(display.getActiveShell(), SWT.OPEN);
				if (start != null) {
					dialog.setFilterPath(start);
				}
				result[0] = dialog.open();
			}
		});
		return result[0];
	}

	/**
	 * The document for the args.
	 */
	public static IDocument load(IArgs args) throws FunctorException {
		String context = ArgTools.getString(args, "locatorRecentContext", null); //$NON-NLS-1$
		ILocator locator;
		try {
			locator = ArgTools.getLocator(args, "locator", null, DocumentLocatorFactory.get()); //$NON-NLS-1$
			if (locator == null) {
				String path = askFile(context);
				if (path == null) {
					// Closing the dialog without a file cancels the functor instead of failing it.
					throw new FunctorCancelledException();
				}
				locator = DocumentLocatorFactory.get().createLocator(path);
			}
			// Null args are replaced by empty args for the document type.
			IDocument document = DocumentTools.createFromLocator(locator, args == null ? Args.create() : args);
			if (document == null) {
				throw new FunctorExecutionException("can not read " + locator.getFullName()); //$NON-NLS-1$
			}
			// Only with a context is the document marked and its parent folder remembered as the
			// next start for that context.
			if (context != null) {
				document.setAttribute(LocatorUseMemory.ATTR_LOCATORRECENTCONTEXT, context);
				LocatorUseMemory.get().setLocator("load", context, locator.getParent()); //$NON-NLS-1$
			}
			return document;
		} catch (IOException e) {
			throw new FunctorExecutionException(e.getMessage(), e);
		}
	}

	public DocumentLoaderFactory() {
		super();
		setId(ID);
	}

	@Override
	public IFunctor createInstance(final IArgs args) {
		return new IFunctor() {
			public Object perform(IFunctorCall call) throws FunctorException {
				// Call args replace the creation args as a whole.
				return load(call.getArgs() != null ? call.getArgs() : args);
			}
		};
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}
}
