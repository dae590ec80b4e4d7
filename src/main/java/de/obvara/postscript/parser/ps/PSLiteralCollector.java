package de.obvara.postscript.parser.ps;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.obvara.postscript.parser.common.IPostScriptHandlerContext;
import de.obvara.postscript.parser.common.Token;

/**
 * Collects the literal values of a token sequence (as in DSC comment options): strings as
 * {@link String}, integers as {@link Integer} (or {@link Long}), reals as {@link Double}, names as
 * {@link String}, arrays and procedures as nested lists. Each parse starts a new list.
 */
public class PSLiteralCollector extends CommonPSHandler {

	private List<Object> literals = new ArrayList<>();

	/**
	 * Lists of arrays and procedures not yet closed; the innermost is last.
	 */
	private final LinkedList<List<Object>> open = new LinkedList<>();

	public PSLiteralCollector() {
		super();
	}

	protected void add(Object value) {
		(open.isEmpty() ? literals : open.getLast()).add(value);
	}

	/**
	 * An end token with no open list is ignored.
	 */
	protected boolean close() {
		if (!open.isEmpty()) {
			add(open.removeLast());
		}
		return true;
	}

	@Override
	public boolean end() {
		// Lists left open are closed into their parents, so "[1 [2" yields one list [1, [2]].
		while (!open.isEmpty()) {
			close();
		}
		return super.end();
	}

	/**
	 * The values of the last parse.
	 */
	public List<Object> getLiterals() {
		return literals;
	}

	@Override
	protected boolean processArrayEnd(Token token) {
		return close();
	}

	@Override
	protected boolean processArrayStart(Token token) {
		open.add(new ArrayList<>());
		return true;
	}

	@Override
	protected boolean processExecutableName(Token token) {
		add(token.toString());
		return true;
	}

	@Override
	protected boolean processFloat(Token token) {
		try {
			add(Double.valueOf(token.toString()));
		} catch (NumberFormatException e) {
			add(token.toString());
		}
		return true;
	}

	@Override
	protected boolean processImmediateName(Token token) {
		add(token.toString());
		return true;
	}

	@Override
	protected boolean processInteger(Token token) {
		String text = token.toString();
		try {
			// Int-range values become Integer, others Long; text Long cannot parse, such as values
			// beyond 64 bits, is kept as a String.
			long value = Long.parseLong(text.startsWith("+") ? text.substring(1) : text); //$NON-NLS-1$
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				add(Integer.valueOf((int) value));
			} else {
				add(Long.valueOf(value));
			}
		} catch (NumberFormatException e) {
			add(text);
		}
		return true;
	}

	@Override
	protected boolean processLiteralName(Token token) {
		add(token.toString());
		return true;
	}

	@Override
	protected boolean processProcedureEnd(Token token) {
		return close();
	}

	@Override
	protected boolean processProcedureStart(Token token) {
		open.add(new ArrayList<>());
		return true;
	}

	@Override
	protected boolean processString(Token token) {
		// ISO-8859-1 maps each byte to one char, so string bytes survive unchanged.
		add(new String(token.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
		return true;
	}

	@Override
	public boolean start(IPostScriptHandlerContext context) {
		// A new list rather than clearing the old one keeps a list from an earlier getLiterals
		// intact.
		literals = new ArrayList<>();
		open.clear();
		return super.start(context);
	}
}
