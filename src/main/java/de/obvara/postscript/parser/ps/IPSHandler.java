package de.obvara.postscript.parser.ps;

import de.obvara.postscript.parser.common.IPostScriptHandler;
import de.obvara.postscript.parser.common.Token;

/**
 * Receives the tokens of a PostScript program.
 */
public interface IPSHandler extends IPostScriptHandler {

	/**
	 * Handle the token (valid until the next one). Return false to stop parsing.
	 */
	public boolean token(Token token) throws PSParseException;

}
