/*
 * Wraps a java.io.File for scripts as an object of class "File", with path, absolutePath,
 * canonicalPath and name as read-only properties and exists, isFile, isDirectory and isAbsolute as
 * functions. Names coming from scripts go through PDFFileTools.toOSPath when the File is built,
 * and every path handed back goes through toOSIndependentPath. publish registers these members
 * together with a constructor that takes one String.
 */
package com.rentatix.scripting.javascript.application.scriptable.xapi;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.tools.kernel.PDFFileTools;

import java.io.File;
import java.io.IOException;

import org.mozilla.javascript.ScriptableObject;

/**
 * Wrapper für java.io.File
 */

public class JSSFile extends JSSObject {

	/**
	 * Set only by the File and String constructors; the no-argument constructor leaves it null.
	 */
	private File file;

	public JSSFile() {
	}

	public JSSFile(File file) {
		super();
		this.file = file;
	}

	public JSSFile(String name) {
		// The script-supplied name is converted with toOSPath before the File is built; the path
		// getters apply the reverse conversion, toOSIndependentPath.
		this.file = new File(PDFFileTools.toOSPath(name));
	};

	/**
	 * Das File dieser Instanz
	 * 
	 * @return
	 */
	public File getFile() {
		return file;
	}

	public String getClassName() {
		return "File";
	}

	public String getPath() {
		return PDFFileTools.toOSIndependentPath(getFile().getPath());
	}

	public String getAbsolutePath() {
		return PDFFileTools.toOSIndependentPath(getFile().getAbsolutePath());
	}

	public String getName() {
		return getFile().getName();
	}

	public String getCanonicalPath() {
		String result = null;
		try {
			result = getFile().getCanonicalPath();
		} catch (IOException e) {
			// If canonical resolution throws IOException, the absolute path is returned instead of
			// passing the exception on to the script.
			result = getFile().getAbsolutePath();
		}
		return PDFFileTools.toOSIndependentPath(result);
	}

	public boolean exists() {
		return getFile().exists();
	}

	public boolean isFile() {
		return getFile().isFile();
	}

	public boolean isDirectory() {
		return getFile().isDirectory();
	}

	public boolean isAbsolute() {
		return getFile().isAbsolute();
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#publish()
	 */
	@Override
	protected void publish() {
		// Marked DONTENUM, so these functions are left out of for-in enumeration; Rhino binds each
		// name to the public method of this class with that name.
		defineFunctionProperties(new String[] { "exists", "isFile", "isDirectory", "isAbsolute" }, getClass(),
				ScriptableObject.DONTENUM);
		// Rhino maps a property name to its get-prefixed method, so "path" reads getPath; with
		// READONLY and no setter, scripts cannot assign it.
		defineProperty("path", getClass(), ScriptableObject.READONLY);
		defineProperty("absolutePath", getClass(), ScriptableObject.READONLY);
		defineProperty("canonicalPath", getClass(), ScriptableObject.READONLY);
		defineProperty("name", getClass(), ScriptableObject.READONLY);
		// Declares a constructor whose single parameter is a String, matching the JSSFile(String)
		// constructor.
		defineConstructor(new Class[] { String.class }, getClass());
	}

	/* (non-Javadoc)
	 * @see de.obvara.javascript.engine.mozilla.JSSObject#getImpl()
	 */
	@Override
	public Object getImpl() {
		// Returns the same File object that getFile returns.
		return file;
	}

}
