package de.obvara.postscript.parser.common;

/**
 * Basic methods to handle PostScript events.
 * 
 */
public interface IPostScriptHandler {

	/**
	 * End the document. Return <code>false</code> if you do not want to wait
	 * for the complete document
	 * 
	 * @throws PostscriptParseException
	 */
	public boolean end() throws PostscriptParseException;

	/**
	 * Called at document start. Return false if you just want to handle the
	 * header
	 * 
	 * @param newContext
	 * 
	 * @return true if we want to continue parsing the document, else false
	 */
	public boolean start(IPostScriptHandlerContext newContext)
			throws PostscriptParseException;

}
