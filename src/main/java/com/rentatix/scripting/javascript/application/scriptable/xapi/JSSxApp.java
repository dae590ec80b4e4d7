/*
 * Gives scripts access to application-wide state: the active PDF document, directories from
 * FileEnvironment wrapped as JSSFile, the log files, and two redraw functions. publish binds the
 * read-only properties to the get-prefixed methods and exposes update and updateViewers as
 * functions. The private constructor means instances come only from create.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.processor.document.pdf.common.PDFViewer;
import com.rentatix.scripting.javascript.application.scriptable.pdf.JSSDoc;

import de.obvara.app.activity.common.IComponent;
import de.obvara.app.application.Application;
import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSSxApp extends JSSObject {

	public static JSSxApp create() {
		return new JSSxApp();
	}

	private JSSxApp() {
	}

	/**
	 * Yields a JSSDoc only when the current window's subject is a PDFViewer; any other kind of
	 * subject gives null.
	 */
	public JSSDoc getActiveDoc() {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof PDFViewer) {
			// The cast requires createStandardFacade to return a JSSDoc for a PDFViewer subject.
			return (JSSDoc) createStandardFacade(subject);
		}
		return null;
	}

	/**
	 * Returns a plain Java array holding one new JSSFile for each log file, in list order;
	 * logFiles wraps the same files but returns them as a script array.
	 */
	public Object[] getAllLogFiles() {
		List val = new ArrayList();
		for (Iterator it = LogTools.getLogFiles().iterator(); it.hasNext();) {
			val.add(new JSSFile((File) it.next()));
		}
		return val.toArray();
	}

	public JSSFile getBaseDir() {
		return new JSSFile(FileEnvironment.get().getBaseDir());
	}

	public String getClassName() {
		return "JSSxApp";
	}

	@Override
	public Object getImpl() {
		return Application.get();
	}

	public NativeArray getLogFiles() {
		List logFiles = LogTools.getLogFiles();
		// The array is sized from the list up front, and index follows the iterator, so slot i
		// holds the i-th log file.
		Object[] result = new Object[logFiles.size()];
		int index = 0;
		for (Iterator it = logFiles.iterator(); it.hasNext();) {
			result[index] = new JSSFile((File) it.next());
			index++;
		}
		return JSTools.toNativeArray(result);
	}

	public JSSFile getProfileDir() {
		return new JSSFile(FileEnvironment.get().getProfileDir());
	}

	public JSSFile getTempDir() {
		return new JSSFile(FileEnvironment.get().getTempDir());
	}

	public JSSFile getWorkingDir() {
		return new JSSFile(FileEnvironment.get().getWorkingDir());
	}

	@Override
	protected void publish() {
		// Both functions are DONTENUM; each name in readonly resolves to its get-prefixed method,
		// so "allLogFiles" reads getAllLogFiles and "activeDoc" reads getActiveDoc.
		defineFunctionProperties(new String[] { "update", "updateViewers" }, getClass(), ScriptableObject.DONTENUM);
		String[] readonly = new String[] { "activeDoc", "tempDir", "baseDir", "profileDir", "workingDir", "logFiles",
				"allLogFiles", };
		for (int i = 0; i < readonly.length; i++) {
			defineProperty(readonly[i], getClass(), ScriptableObject.READONLY);
		}
	}

	public void update() {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		// Does nothing if there is no window or the window has no component, so a redraw is
		// requested only when both exist.
		if (window == null || window.getComponent() == null) {
			return;
		}
		((IComponent) window.getComponent()).redraw();
	}

	public void updateViewers() {
		ViewerTools.updateViewers();
	}
}
