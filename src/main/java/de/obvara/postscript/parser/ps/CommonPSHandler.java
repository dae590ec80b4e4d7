/*
 * Routes each parser token to a hook chosen by its type code. Every hook returns true by default,
 * so parsing goes on. A subclass overrides only the types it needs and returns false from a hook
 * to stop the parse. Tokens whose type matches none of the listed codes go to processPlain.
 */
package de.obvara.postscript.parser.ps;

import de.obvara.postscript.parser.common.CommonPostScriptHandler;
import de.obvara.postscript.parser.common.Token;

/**
 * A base PostScript handler dispatching each token by its type to a process method; all of them
 * accept the token and go on by default.
 */
public abstract class CommonPSHandler extends CommonPostScriptHandler implements IPSHandler {

	public CommonPSHandler() {
		super();
	}

	/**
	 * Array start and end arrive as separate tokens, so a subclass that builds nested values must
	 * keep its own stack of open arrays, as PSLiteralCollector does.
	 */
	protected boolean processArrayEnd(Token token) throws PSParseException {
		return true;
	}

	protected boolean processArrayStart(Token token) throws PSParseException {
		return true;
	}

	protected boolean processComment(Token token) throws PSParseException {
		return true;
	}

	protected boolean processDictionaryEnd(Token token) throws PSParseException {
		return true;
	}

	protected boolean processDictionaryStart(Token token) throws PSParseException {
		return true;
	}

	protected boolean processExecutableName(Token token) throws PSParseException {
		return true;
	}

	protected boolean processFloat(Token token) throws PSParseException {
		return true;
	}

	protected boolean processImmediateName(Token token) throws PSParseException {
		return true;
	}

	protected boolean processInteger(Token token) throws PSParseException {
		return true;
	}

	protected boolean processLiteralName(Token token) throws PSParseException {
		return true;
	}

	/**
	 * Reached for any type code without its own case in token, so unknown kinds are accepted
	 * silently unless a subclass overrides this.
	 */
	protected boolean processPlain(Token token) throws PSParseException {
		return true;
	}

	protected boolean processProcedureEnd(Token token) throws PSParseException {
		return true;
	}

	protected boolean processProcedureStart(Token token) throws PSParseException {
		return true;
	}

	protected boolean processString(Token token) throws PSParseException {
		return true;
	}

	/**
	 * The result goes straight back to the parser. A new type code added to Token falls through to
	 * processPlain until a case for it is added here.
	 */
	@Override
	public boolean token(Token token) throws PSParseException {
		switch (token.getType()) {
		case Token.TYPE_FLOAT:
			return processFloat(token);
		case Token.TYPE_INTEGER:
			return processInteger(token);
		case Token.TYPE_STRING:
			return processString(token);
		case Token.TYPE_EXECUTABLENAME:
			return processExecutableName(token);
		case Token.TYPE_LITERALNAME:
			return processLiteralName(token);
		case Token.TYPE_IMMEDIATENAME:
			return processImmediateName(token);
		case Token.TYPE_ARRAY_START:
			return processArrayStart(token);
		case Token.TYPE_ARRAY_END:
			return processArrayEnd(token);
		case Token.TYPE_DICTIONARY_START:
			return processDictionaryStart(token);
		case Token.TYPE_DICTIONARY_END:
			return processDictionaryEnd(token);
		case Token.TYPE_PROCEDURE_START:
			return processProcedureStart(token);
		case Token.TYPE_PROCEDURE_END:
			return processProcedureEnd(token);
		case Token.TYPE_COMMENT:
			return processComment(token);
		default:
			return processPlain(token);
		}
	}
}
