/*
 * Writes a document with the writer chosen by its implementation or class, and wraps that in a
 * functor that picks the destination. The functor takes the "document" arg and uses an explicit
 * "locator" when given. Without one, it asks the user for a file when "saveAs" is set or the
 * current locator is missing, transient or read-only, and otherwise overwrites the current
 * locator. After a successful write a CommonDocument takes the new locator and is marked
 * unchanged. A cancelled dialog raises FunctorCancelledException, and I/O errors become
 * FunctorExecutionException.
 */
package com.rentatix.application.document.processor;

import com.rentatix.document.html.HTMLDocument;
import com.rentatix.document.image.ImageFileContainer;
import com.rentatix.document.text.TextDocument;
import com.rentatix.document.xml.XMLDocument;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves a document ("document") to "locator", else (or with "saveAs", or when it has no stored
 * locator, only a transient one) to a file the user chooses, else to its own locator; afterwards the document has that locator and no unsaved
 * changes. The document is the result.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocumentSaverFactory extends CommonFactory<IFunctor> {

	public static final String ID = DocumentSaverFactory.class.getName();

	/**
	 * Asks the user where to save; null when cancelled or without a display.
	 */
	protected static String askFile(final IDocument document) {
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (display == null || display.isDisposed()) {
			return null;
		}
		final String[] result = new String[1];
		// syncExec runs the dialog on the UI thread and blocks until it closes, so the one-element
		// array, which carries the path out of the runnable, can be read right after.
		display.syncExec(new Runnable() {
			public void run() {
				FileDialog dialog = new FileDialog(display.getActiveShell(), SWT.SAVE);
				// The SWT dialog itself asks for confirmation before an existing file is replaced.
				dialog.setOverwrite(true);
				if (document.getLocator() != null) {
					dialog.setFileName(document.getLocator().getLocalName());
				}
				result[0] = dialog.open();
			}
		});
		return result[0];
	}

	/**
	 * Writes the document to the locator.
	 */
	public static void save(IDocument document, ILocator locator) throws IOException {
		Object impl = document.getImpl();
		// Order matters: the PDF implementation is checked before the document classes, and images
		// are written only when the container holds at least one image.
		if (impl instanceof PDDocument) {
			((PDDocument) impl).save(locator);
		} else if (document instanceof TextDocument) {
			((TextDocument) document).write(locator);
		} else if (document instanceof XMLDocument) {
			((XMLDocument) document).write(locator);
		} else if (document instanceof HTMLDocument) {
			try (OutputStream out = locator.getOutputStream()) {
				// HTML is written as the string form of its implementation, encoded as UTF-8.
				out.write(String.valueOf(impl).getBytes(StandardCharsets.UTF_8));
			}
		} else if (impl instanceof ImageFileContainer && ((ImageFileContainer) impl).getImageCount() > 0) {
			ImageFileContainer images = (ImageFileContainer) impl;
			// The locator's type picks the image format, falling back to the container's own
			// format when empty; e.g. a locator typed "png" writes PNG whatever format was loaded.
			String format = locator.getType() == null || locator.getType().isEmpty() ? images.getFormat() : locator.getType();
			try (OutputStream out = locator.getOutputStream()) {
				// Only the first image is written; ImageIO returns false when it has no writer for
				// the format.
				if (!ImageIO.write(images.getBufferedImage(0), format, out)) {
					throw new IOException("can not write " + format); //$NON-NLS-1$
				}
			}
		} else {
			throw new IOException("documents of type " + document.getType().getId() + " can not be saved"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public DocumentSaverFactory() {
		super();
		setId(ID);
	}

	@Override
	public IFunctor createInstance(final IArgs args) {
		return new IFunctor() {
			public Object perform(IFunctorCall call) throws FunctorException {
				IArgs callArgs = call.getArgs() != null ? call.getArgs() : args;
				Object value = callArgs.get("document"); //$NON-NLS-1$
				if (!(value instanceof IDocument)) {
					throw new FunctorExecutionException("no document"); //$NON-NLS-1$
				}
				IDocument document = (IDocument) value;
				try {
					ILocator locator = ArgTools.getLocator(callArgs, "locator", null, DocumentLocatorFactory.get()); //$NON-NLS-1$
					// The dialog is skipped whenever an explicit locator is given, even with
					// saveAs.
					if (locator == null && (ArgTools.getBool(callArgs, "saveAs", false) //$NON-NLS-1$
							|| document.getLocator() == null || document.getLocator() instanceof TransientLocator
							|| document.getLocator().isReadOnly())) {
						String path = askFile(document);
						if (path == null) {
							throw new FunctorCancelledException();
						}
						locator = DocumentLocatorFactory.get().createLocator(path);
					}
					// Reached only when no locator was given and the current one is stored, not
					// transient and writable, so this saves in place.
					if (locator == null) {
						locator = document.getLocator();
					}
					save(document, locator);
					if (document instanceof CommonDocument) {
						CommonDocument common = (CommonDocument) document;
						// Set only when it differs, so saving in place leaves the document's
						// locator object untouched.
						if (common.getLocator() != locator) {
							common.setLocator(locator);
						}
						common.setChanged(false);
					}
					return document;
				} catch (IOException e) {
					throw new FunctorExecutionException(e.getMessage(), e);
				}
			}
		};
	}

	@Override
	public Class getResultType() {
		return IFunctor.class;
	}
}
