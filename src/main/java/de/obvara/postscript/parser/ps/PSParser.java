package de.obvara.postscript.parser.ps;

import java.io.IOException;

import de.obvara.postscript.parser.common.CommonPostScriptParser;
import de.obvara.postscript.parser.common.IPostScriptHandlerContext;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.common.Token;

/**
 * A tokenizer for PostScript programs: each token goes to the handler until the input ends, the
 * handler returns false or (DSC aware) a DSC comment starts a line.
 */
public class PSParser extends CommonPostScriptParser implements IPostScriptHandlerContext {

	private IPSHandler handler;

	public PSParser() {
		super();
	}

	@Override
	protected void basicParse() throws PostscriptParseException {
		// Checked before start, so a missing handler fails with this message.
		if (handler == null) {
			throw new PSParseException("no handler"); //$NON-NLS-1$
		}
		if (!handler.start(this)) {
			return;
		}
		try {
			while (true) {
				Token next = parseToken();
				if (next == null) {
					break;
				}
				if (!handler.token(next)) {
					break;
				}
			}
		} catch (IOException e) {
			throw new PSParseException(e);
		}
		// end follows a normal finish or a handler stop, but not a rejected start or an
		// IOException.
		handler.end();
	}

	public IPSHandler getHandler() {
		return handler;
	}

	/**
	 * Literal ("/name") and immediately evaluated ("//name") names are recognized here; all
	 * other tokens by the common parser.
	 */
	@Override
	protected Token parseToken() throws IOException {
		int ch;
		while (true) {
			markToken();
			ch = pis.readChar();
			if (ch == -1) {
				return null;
			}
			if (ch != ' ' && !isWhitespace(ch)) {
				break;
			}
		}
		// Within isTextline a slash is left to the common parser.
		if (ch == '/' && !isTextline()) {
			int next = pis.readChar();
			int type = Token.TYPE_LITERALNAME;
			if (next == '/') {
				type = Token.TYPE_IMMEDIATENAME;
			} else if (next != -1) {
				unread(next);
			}
			parseOnLiteralName();
			token.type = type;
			return token;
		}
		// Pushed back so the common parser reads the token from its first character.
		unread(ch);
		return super.parseToken();
	}

	public void setHandler(IPSHandler handler) {
		this.handler = handler;
	}
}
