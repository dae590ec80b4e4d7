/*
 * Default DSC handler: every tag is accepted and parsing continues, and each untagged character is
 * consumed so the parse loop moves on. Subclasses turn a tag's value bytes into a list of literals
 * through createOptions, which runs one reused PSParser whose PSLiteralCollector gathers the
 * results.
 */
package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.parser.common.CommonPostScriptHandler;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.common.Token;
import de.obvara.postscript.parser.ps.PSLiteralCollector;
import de.obvara.postscript.parser.ps.PSParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public abstract class CommonDSCHandler extends CommonPostScriptHandler
		implements IDSCHandler {

	private PSLiteralCollector optionHandler;

	private PSParser optionParser = new PSParser();

	public CommonDSCHandler() {
		super();
		optionHandler = new PSLiteralCollector();
		optionParser.setHandler(optionHandler);
	}

	/**
	 * Parses the value token's bytes, in text-line mode for the tags listed in isTextlineOption,
	 * and returns what the collector gathered.
	 */
	protected List createOptions(String tag, Token value, boolean binarycount)
			throws PostscriptParseException {
		ByteArrayInputStream is = value.getInputStream();
		optionParser.setTextline(isTextlineOption(tag));
		optionParser.parse(is);
		return optionHandler.getLiterals();
	}

	/**
	 * DSCParser pushes the untagged character back before calling this; reading it here is what
	 * advances the stream, since otherwise the same character would be read and reported again on
	 * every loop pass.
	 */
	public boolean dscContent() throws DSCParseException {
		try {
			getContext().getInputStream().readChar();
		} catch (IOException e) {
			throw new DSCParseException(e);
		}
		return true;
	}

	public boolean dscTag(String tag, Token value) throws DSCParseException {
		// default handler does nothing
		if (IDSCHandler.TAG_BEGIN_BINARY.equals(tag)) {
		} else if (IDSCHandler.TAG_BEGIN_DATA.equals(tag)) {
		}
		return true;
	}

	protected boolean isTextlineOption(String tag) {
		if (IDSCHandler.TAG_TITLE.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_COPYRIGHT.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_CREATOR.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_CREATION_DATE.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_FOR.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_ROUTING.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_OPERATOR_INTERVENTION.equals(tag)) {
			return true;
		}
		if (IDSCHandler.TAG_OPERATOR_MESSAGE.equals(tag)) {
			return true;
		}
		return false;
	}

	protected IDSCHandlerContext myContext() {
		return (IDSCHandlerContext) getContext();
	}

}
