/*
 * Creates TrustedTextViewer instances and, before the first one, loads the bundled monospaced font
 * file into the SWT display once. initialize runs synchronized and sets its flag before any check,
 * so a non-SWT toolkit, a missing font resource or an IOException is not retried.
 */
package de.obvara.stage.trusted.text.app;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.application.processor.DocumentViewPartProcessorFactory;
import com.rentatix.claptz.common.ui.swt.SWTToolkit;
import com.rentatix.document.text.ITextDocument;

import de.obvara.document.model.IDocument;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Display;

public class TrustedTextViewerFactory extends
		DocumentViewPartProcessorFactory {

	/**
	 * Resource path of the font file that is loaded into the display.
	 */
	public static final String FONT = "resources/DejaVuSansMono.ttf";

	private static final ILogger Log = PACKAGE.Log;

	public static final String ID = TrustedTextViewerFactory.class.getName();

	private boolean initialized = false;

	protected DocumentViewPartProcessor basicCreateDocumentViewPartProcessor(
			IDocument document, IArgs args) {
		initialize();
		// The cast requires a text document.
		return new TrustedTextViewer(this, (ITextDocument) document);
	}

	protected synchronized void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		if (!(Toolkit.get() instanceof SWTToolkit)) {
			return;
		}
		try {
			ILocator locator = getLocatorFactory().createLocator(FONT);
			if (!locator.exists()) {
				return;
			}
			final Display display = DisplayProvider.get().getDisplay();
			// Without a display the font is not loaded.
			if (display != null) {
				final File fontFile = LocatorTools.getFile(locator);
				// The font is loaded on the display thread through syncExec, and initialize waits
				// for it to finish.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						display.loadFont(fontFile.getAbsolutePath());
					}
				});
			}
		} catch (IOException e) {
			Log.warn("can not load {}", new Object[] { FONT, e });
		}
	}

}
