/*
 * Shows consent URLs in an embedded browser window. Construction registers the instance with
 * ConsentProvider. requestConsent runs on the UI thread and creates one browser shell, then reuses
 * it for later URLs. close disposes that shell, and the dispose listener clears the field, so the
 * next request opens a new window.
 */
package de.obvara.stage.security.device.ais.ui;

import de.obvara.ais.ConsentProvider;
import de.obvara.ais.IConsentProvider;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTConsentProvider implements IConsentProvider {

	private Browser browser;

	public SWTConsentProvider() {
		super();
		// Registering happens on construction, so creating an instance makes it the provider
		// passed to ConsentProvider.
		ConsentProvider.set(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.ais.IConsentProvider#close()
	 */
	@Override
	public void close() {
		Toolkit.get().invokeInUI(new Runnable() {
			@Override
			public void run() {
				if (browser != null) {
					browser.getShell().dispose();
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.ais.IConsentProvider#requestConsent(java.lang.String)
	 */
	@Override
	public void requestConsent(final String consentUrl) {
		Toolkit.get().invokeInUI(new Runnable() {
			@Override
			public void run() {
				if (browser == null) {
					// Display.getCurrent is valid here because this code runs inside invokeInUI.
					Shell activeShell = Display.getCurrent().getActiveShell();
					final Shell shell = new Shell(activeShell);
					shell.setLayout(new FillLayout());
					browser = new Browser(shell, SWT.NONE);
					browser.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							// Clearing the field makes the next request build a new shell. This
							// also disposes the shell when only the browser was disposed.
							browser = null;
							if (!shell.isDisposed()) {
								shell.dispose();
							}
						}
					});
					shell.open();
				}
				browser.setUrl(consentUrl);
				// On reuse, this brings the existing window to the front as well.
				browser.getShell().forceActive();
			}
		});
	}
}
