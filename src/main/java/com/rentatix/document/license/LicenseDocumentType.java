/*
 * Imports a license file into the global license environment when a license document is opened.
 * The import runs on a new background thread, and success or failure is reported to the user
 * through the Reporter. The caller gets null at once, so no document is created and completion is
 * not awaited.
 */
package com.rentatix.document.license;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;

public class LicenseDocumentType extends CommonDocumentType {

	static public final String ID = "com.rentatix.document.license.LicenseDocumentType"; //$NON-NLS-1$

	static public final IDocumentType INSTANCE = new LicenseDocumentType();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LicenseDocumentType() {
		super();
	}

	@Override
	protected IDocument basicCreateFromImpl(ILocator locator, Object source) {
		return null;
	}

	@Override
	protected IDocument basicCreateFromLocator(final ILocator locator,
			IArgs args) throws IOException {
		// The thread name includes the locator's local name, for example "load license a.lic", so
		// the loader can be told apart from other threads.
		new Thread("load license " + locator.getLocalName()) { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					LicenseEnvironment.get().importLicense(locator);
					Reporter
							.get()
							.reportMessage(
									Msg.getString("LicenseLoader.Title"), Msg.getString("LicenseLoader.LicenseLoaded"), 0); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (LicenseException e) {
					// Only LicenseException is caught here; its own message is shown under the
					// shared loader title.
					String title = Msg.getString("LicenseLoader.Title"); //$NON-NLS-1$
					String message = e.getMessage();
					Reporter.get().reportError(title, message, e, 0);
				}
			}
		}.start();
		// This returns before the import has finished, possibly before it has started.
		return null;
	}

	@Override
	protected IDocument basicCreateNew(IArgs args) {
		return null;
	}

	@Override
	protected String getBaseName(Object source) {
		return "License Document"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "lic"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "lic"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/x-cabaret-license"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "License"; //$NON-NLS-1$
	}

}
