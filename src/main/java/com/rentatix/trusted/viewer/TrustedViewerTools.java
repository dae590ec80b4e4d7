/*
 * Opens a trusted viewer for one document by launching the trusted viewer factory with the
 * document as its only argument. When no viewer results, it reports a no-viewer message to the
 * user.
 */
package com.rentatix.trusted.viewer;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class TrustedViewerTools {

	/**
	 * The message bundle for this class
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The logger for this class
	 */
	static private final ILogger Log = PACKAGE.Log;

	/**
	 * Open a <code>TrustedViewer</code>
	 * 
	 * @param pDocument
	 */
	static public void open(IDocument pDocument) {
		Args args = Args.create();
		args.put("document", pDocument);
		IProcessor processor = null;
		try {
			processor = (IProcessor) FunctorTools.launch(TrustedViewerFactory.ID, args);
		} catch (Exception ex) {
			// Launch failures are only logged, so control still reaches the check below with
			// processor left null.
			Log.log(Level.SEVERE, "unexpected exception", new Object[] { ex });
		}
		// Covers a failed launch, since instanceof is false for null, and a launched processor
		// that is not an IViewer.
		if (!(processor instanceof IViewer)) {
			Reporter.get().reportMessage(Msg.getString("TrustedViewerAction.message.noviewer.title"),
					Msg.getString("TrustedViewerAction.message.noviewer.message"), 0);
		}
	}

}
