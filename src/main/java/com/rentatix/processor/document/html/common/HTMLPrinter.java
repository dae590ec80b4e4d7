/*
 * Prints an HTML document by loading its markup string into an SWT Browser inside a temporary
 * shell that is never opened, then triggering the page's print dialog. basicRun needs a display
 * from DisplayProvider and returns as soon as loading starts. The result is reported later,
 * through ok() or fail(e), from the progress listener's completed callback, which also disposes
 * the shell. No AWT print service is offered.
 */
package com.rentatix.processor.document.html.common;

import com.rentatix.document.html.HTMLDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IPrinter;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.component.ComponentInternalException;
import de.obvara.tools.factory.IFactory;

import javax.print.PrintService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HTMLPrinter extends CommonDocumentProcessor implements IPrinter {

	protected HTMLPrinter(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() {
		Display display = DisplayProvider.get().getDisplay();
		if (display == null) {
			throw new RuntimeException("no display");
		}
		final Shell tempShell = new Shell(display);
		try {
			// load the HTML into a hidden browser and print once loading completes
			final Browser browser = new Browser(tempShell, SWT.NONE);
			// The document's impl must be a String of HTML. Any other type throws a
			// ClassCastException, which the catch below reports as a browser start failure.
			final String html = (String) ((HTMLDocument) getDocument()).getImpl();
			browser.addProgressListener(new ProgressListener() {
				@Override
				public void changed(ProgressEvent event) {
				}

				@Override
				public void completed(ProgressEvent event) {
					try {
						// Printing waits for the completed event so the page is fully loaded.
						// Disposing the shell afterwards also disposes the browser, which is its
						// child.
						browser.execute("window.print()");
						tempShell.dispose();
						ok();
					} catch (Exception e) {
						fail(e);
					}
				}
			});
			// Null markup is loaded as an empty page instead of being passed to setText.
			browser.setText(html == null ? "" : html);
		} catch (Throwable e) {
			// Anything thrown during setup disposes the shell so it does not leak, and is rethrown
			// as a ComponentInternalException about browser availability.
			if (tempShell != null) {
				tempShell.dispose();
			}
			// browser not available on this platform
			String s = "Error";
			throw new ComponentInternalException(
					"Unable to start browser window (see http://www.eclipse.org/swt/faq.php#browserlinux)",
					e);
		}
	}

	@Override
	public PrintService getAwtPrintService() {
		// Printing goes through the browser's own dialog, so no AWT PrintService is available to
		// callers.
		return null;
	}
}
