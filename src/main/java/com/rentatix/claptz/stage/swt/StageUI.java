package com.rentatix.claptz.stage.swt;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.ui.swt.SWTToolkit;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.document.unavailable.UnavailableDocumentType;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.viewer.common.ViewerTools;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * The windowed part of the stage: opens the {@link StageWindow}, starts the application components,
 * opens the documents and runs the SWT event loop until the window is closed.
 */
public class StageUI {

	private static final ILogger Log = LogTools.getLogger(StageUI.class);

	/**
	 * Open the document file <code>path</code> in its viewer; when that fails an unavailable
	 * document stands in for it, carrying the reason (attribute "reason") to its viewer, else the
	 * window shows why.
	 */
	static public void openDocument(StageWindow window, String path) {
		// Falls back step by step: the document's viewer, then an unavailable document in its
		// viewer, then a message tab. The text is the path, a blank line, then the reason.
		String reason;
		try {
			if (ApplicationTools.openDocument(path) != null) {
				return;
			}
			reason = "no viewer for this document"; //$NON-NLS-1$
		} catch (Exception | LinkageError e) {
			Log.log(Level.WARN, "cannot open '" + path + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			reason = e.toString();
		}
		try {
			IDocument<?> unavailable = DocumentTools.createNew(UnavailableDocumentType.ID, Args.create());
			unavailable.setAttribute("reason", path + "\n\n" + reason); //$NON-NLS-1$ //$NON-NLS-2$
			if (ViewerTools.open(unavailable) != null) {
				return;
			}
		} catch (Exception | LinkageError e) {
			Log.log(Level.WARN, "no unavailable document for '" + path + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		window.addMessage(new File(path).getName(), path + "\n\n" + reason); //$NON-NLS-1$
	}

	private Display display;

	private final CommonStage stage;

	private StageWindow window;

	public StageUI(CommonStage stage) {
		this.stage = stage;
	}

	/**
	 * Close the window (from any thread).
	 */
	public void close() {
		StageWindow current = window;
		if (current != null) {
			current.stop();
		}
	}

	public StageWindow getWindow() {
		return window;
	}

	/**
	 * Open the window with <code>documents</code>: in this thread, returning when it is closed, if
	 * <code>blocking</code>; otherwise in a new UI thread, returning once the window is open.
	 */
	public void open(List<String> documents, boolean blocking) throws InterruptedException {
		if (blocking) {
			run(documents, null);
			return;
		}
		Object opened = new Object();
		// Holding the lock while starting the UI thread means its notifyAll cannot come before
		// this wait has begun. If the window does not open within 60 seconds, open returns anyway.
		synchronized (opened) {
			Thread thread = new Thread(() -> run(documents, opened), "stage-ui"); //$NON-NLS-1$
			thread.start();
			opened.wait(60000);
		}
	}

	protected void run(List<String> documents, Object opened) {
		display = Display.getDefault();
		// dialogs and wizards reach the user through the toolkit of this display
		Toolkit.set(new SWTToolkit(display));
		window = new StageWindow(display, stage.getName() + " " + stage.getVersion()); //$NON-NLS-1$
		window.open();
		if (opened != null) {
			synchronized (opened) {
				opened.notifyAll();
			}
		}
		// Runs before the queued documents. The documents are opened by the event loop once the
		// window shows, and the welcome is queued last so it runs after them.
		stage.run(CommonStage.ROLE_APPLICATION_LIFECYCLE, false);
		for (String document : documents) {
			display.asyncExec(() -> openDocument(window, document));
		}
		display.asyncExec(() -> stage.run(CommonStage.ROLE_APPLICATION_WELCOME, true));
		while (!window.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Reached only after the window is disposed, so no queued task can still need the display.
		display.dispose();
		// without the window no user can be asked any more
		Toolkit.set(null);
		Log.log(Level.INFO, "window closed"); //$NON-NLS-1$
	}

}
