/*
 * Collects the header comments into a DSCHeader: tags between BeginComments and EndComments become
 * header comments with their parsed options, and any other tag goes to the default handling.
 */
package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.dsc.DSCHeader;
import de.obvara.postscript.dsc.DSCHeaderComment;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.common.Token;

import java.util.List;

public class DSCHeaderHandler extends CommonDSCHandler {

	private DSCHeader header = new DSCHeader();

	private boolean headerSection = false;

	public DSCHeaderHandler() {
		super();
	}

	public boolean dscTag(String tag, Token value) throws DSCParseException {
		if (IDSCHandler.TAG_BEGIN_COMMENTS.equals(tag)) {
			headerSection = true;
			return true;
		} else if (IDSCHandler.TAG_END_COMMENTS.equals(tag)) {
			headerSection = false;
			// Returning false on EndComments makes DSCParser stop, so nothing after the header is
			// scanned.
			return false;
		} else if (headerSection) {
			addHeader(tag, value);
			return true;
		}
		return super.dscTag(tag, value);
	}

	protected void addHeader(String tag, Token value) throws DSCParseException {
		List options = null;

		try {
			options = createOptions(tag, value, false);
		} catch (PostscriptParseException ex) {
			// Option parse errors surface as DSCParseException, the only checked type dscTag may
			// throw.
			throw new DSCParseException(ex);
		}

		header.addComment(new DSCHeaderComment(tag, options), false);
	}

	public DSCHeader getHeader() {
		return header;
	}

}
