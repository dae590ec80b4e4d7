package de.obvara.postscript.parser.dsc;

import de.obvara.postscript.parser.common.CommonPostScriptParser;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.common.Token;

import java.io.IOException;

/**
 * A parser for DSC comments.
 * <p>
 * The handler is called with structure events encountered while parsing.
 * <p>
 * Both the DSC header and the DSC document section within an input are scanned.
 */

public class DSCParser extends CommonPostScriptParser implements
		IDSCHandlerContext {

	private boolean header = true;

	private IDSCHandler handler;

	private int skipBytes = 0;

	private boolean reportContent = false;

	public DSCParser() {
		super();
	}

	protected void basicParse() throws PostscriptParseException {
		try {
			// Returns quietly when no "%!PS-Adobe" intro is found in the first bytes.
			if (!searchHeader()) { // no DSC conforming input
				return;
			}
			handler.start(this);
			if (!beginComments()) {
				return;
			}
			parseDSCDocument();
			handler.end();
		} catch (IOException ex) {
			throw new DSCParseException(ex);
		}
	}

	/**
	 * Synthesises a BeginComments event with an empty plain token once the intro is found.
	 */
	protected boolean beginComments() throws DSCParseException {
		localStream.reset();
		token.type = Token.TYPE_PLAIN;
		return handler.dscTag(IDSCHandler.TAG_BEGIN_COMMENTS, token);
	}

	public void doReportContent(boolean doIt) {
		reportContent = doIt;
	}

	public void doTransparentContent(int count) {
		skipBytes = count;
	}

	/**
	 * Clears header so the implicit or explicit EndComments is reported only once.
	 */
	protected boolean endComments() throws DSCParseException {
		header = false;
		localStream.reset();
		token.type = Token.TYPE_PLAIN;
		return handler.dscTag(IDSCHandler.TAG_END_COMMENTS, token);
	}

	/**
	 * @return The handler currently installed.
	 */
	public IDSCHandler getHandler() {
		return handler;
	}

	protected boolean handleDSCContent() throws DSCParseException {
		return handler.dscContent();
	}

	/**
	 * Process the comment identified by tag.
	 * <p>
	 * Depending on the current state the registered processor is called. In the
	 * end the specific id is passed to the given processor.
	 * 
	 * @param tag
	 *            The comment tag to process.
	 */
	protected boolean handleDSCTag(String tag) throws DSCParseException {
		// An explicit EndComments in the header goes through endComments to clear the header
		// state.
		if (header && IDSCHandler.TAG_END_COMMENTS.equals(tag)) {
			return endComments();
		}
		return handler.dscTag(tag, token);
	}

	public boolean isReportContent() {
		return reportContent;
	}

	/**
	 * Parse a "live" dsc comment
	 */
	protected boolean parseDSCComment() throws IOException {
		int next = -1;

		localStream.reset();
		do {
			// accept all chars until whitespace or colon
			next = pis.readChar();
			// The tag ends at a colon, space or whitespace; only a colon means options follow.
			if ((next == -1) || (next == ':') || (next == ' ')
					|| isWhitespace(next)) {
				break;
			}
			localStream.write(next);
		} while (true);
		String tag = new String(localStream.toByteArray());

		token.type = Token.TYPE_PLAIN;
		localStream.reset();

		// Options are gathered into localStream, which the token reads from when passed to the
		// handler.
		if (next == ':') {
			parseDSCOptions();
		}

		try {
			return handleDSCTag(tag);
		} catch (DSCParseException ex) {
			// Wrapped so the IOException-only scanning loop can carry handler errors.
			throw new IOException("DSC comment error", ex);
		}
	}

	protected void parseDSCDocument() throws IOException, DSCParseException {
		int next = -1;

		do {
			next = pis.readChar();
			if (next == -1) {
				break;
			} else if ((next == '%') && (pis.getColumn() == 1)) {
				// a DSC special comment
				if (!parseNewlineComment()) {
					return;
				} else {
					// a regular comment or end of document
					continue;
				}
			} else if (header) {
				// The first non-comment content inside the header implicitly ends the header
				// comments.
				if (!endComments()) {
					break;
				}
			}
			if (isReportContent()) {
				// Pushed back so the handler's dscContent reads this character itself.
				unread(next);
				if (!handleDSCContent()) {
					return;
				}
			}
		} while (true);

	}

	protected void parseDSCOptions() throws IOException {
		int next;
		do {
			// always eat up to the next newline comment
			int lastc = pis.getColumn();
			next = pis.readChar();
			if (next == -1) {
				return;
			}
			if (lastc != 0) {
				if (next != ' ') {
					unread(next);
				}
				readLine();
				continue;
			}
			if (next != '%') {
				unread(next);
				return;
			}
			next = pis.readChar();
			// A line starting with one percent sign is not a continuation; both characters are
			// restored.
			if (next != '%') {
				unread(next);
				unread('%');
				return;
			}
			next = pis.readChar();
			if (next != '+') {
				break;
			}
		} while (true);
		// we have a continuation comment
		unread(next);
		unread('%');
		unread('%');
	}

	protected boolean parseNewlineComment() throws IOException {
		int next = pis.readChar();
		if (next == -1) {
			return false;
		}
		if (next == '%') {
			// after 2 or more percent chars a dsc comment follows
			return parseDSCComment();
		} else if (isDSCCommentChar(next)) {
			// after a single percent char and an allowed char a dsc comment
			// follows
			unread(next);
			return parseDSCComment();
		} else {
			// a regular plain comment
			unread(next);
			parseOnComment();
			return true;
		}
	}

	protected boolean parsePSIntro() throws IOException {
		localStream.reset();
		readLine();
		String line = new String(localStream.toByteArray());
		if (line.startsWith(IDSCHandler.TAG_PS_ADOBE)) {
			return true;
		}
		return false;
	}

	protected boolean searchHeader() throws IOException {
		int next = -1;
		int ptr = 0;

		next = pis.readChar();
		while (next != -1) {
			if (next == '%') {
				next = pis.readChar();
				// The rest of the "%!" line must start with "PS-Adobe" to count as DSC.
				if (next == '!' && parsePSIntro()) {
					return true;
				}
			}
			next = pis.readChar();
			// limit search to first 1000 bytes
			ptr++;
			// Gives up after about 1000 characters to avoid scanning large non-DSC inputs.
			if (ptr > 1000) {
				return false;
			}
		}
		return false;
	}

	public void setHandler(IDSCHandler handler) {
		this.handler = handler;
	}

}
