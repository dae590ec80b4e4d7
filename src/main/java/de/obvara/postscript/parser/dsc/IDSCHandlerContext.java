package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.parser.common.IPostScriptHandlerContext;

/**
 * Additional API for controlling the scanner.
 */
public interface IDSCHandlerContext extends IPostScriptHandlerContext {

	/**
	 * When enabled, untagged content encountered between tags is reported to
	 * the handler.
	 * 
	 * @param doIt
	 */
	public void doReportContent(boolean doIt);

	/**
	 * Sets the number of content bytes to be treated as transparent.
	 * 
	 * @param count
	 */
	public void doTransparentContent(int count);

}
