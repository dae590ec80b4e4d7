/*
 * Finds keywords in the string literals of a PostScript program, delimited by a start and an end
 * tag, and stores each one as a Tag. processString runs every string's bytes through a small state
 * machine. While no keyword is open, checkStartTag looks for the start delimiter; once a keyword
 * is open, checkEndTag collects characters into sb until the end delimiter, and handleKeyword then
 * splits sb into key and value. keywordActive, sb and tagIndex are fields, so a keyword can span
 * several string tokens. Comments are swallowed, and after three image operators the following
 * data is skipped on the context stream up to "~>".
 */
package de.obvara.postscript.keyword;

import de.obvara.postscript.parser.common.Token;
import de.obvara.postscript.parser.ps.CommonPSHandler;
import de.obvara.postscript.parser.ps.PSParseException;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PSKeywordDetector extends CommonPSHandler {

	static public final String SYNTAX_SEPARATED = "separated"; //$NON-NLS-1$

	static public final String SYNTAX_PREFIXED = "prefixed"; //$NON-NLS-1$

	static public final String SYNTAX_DEFAULT = null;

	private static final byte[] TK_doNimage = "doNimage".getBytes(); //$NON-NLS-1$
	private static final byte[] TK_doclutimage = "doclutimage".getBytes(); //$NON-NLS-1$
	private static final byte[] TK_beginjpeg = "beginjpeg".getBytes(); //$NON-NLS-1$

	private char[] startTag = { '@', '@' };

	private char[] endTag = { '@', '@' };

	/**
	 * Holds the characters between the delimiters; it is emptied when a keyword opens and after it
	 * is handled.
	 */
	private StringBuilder sb = new StringBuilder();

	private List<Tag> keywords = new ArrayList<Tag>();

	private boolean keywordActive = false;

	/**
	 * Counts the delimiter characters matched so far. keywordActive decides whether this refers to
	 * the start or the end tag, and the count survives the end of a string.
	 */
	private int tagIndex = 0;

	private int prefixLength = 2;

	private String keywordSyntax = SYNTAX_DEFAULT;

	private boolean keywordCaseSensitive = true;

	public PSKeywordDetector() {
		super();
	}

	protected boolean checkEndTag(int c, ByteArrayInputStream pis) {
		if (c == endTag[tagIndex]) {
			while (c == endTag[tagIndex]) {
				tagIndex++;
				if (tagIndex == endTag.length) {
					tagIndex = 0;
					return true;
				}
				c = pis.read();
				if (c == -1) {
					// If the string ends mid-delimiter, tagIndex keeps its count, so the match
					// continues with the next string token.
					return false;
				}
			}
			// this was close but no cigar
			for (int i = 0; i < tagIndex; i++) {
				sb.append(endTag[i]);
			}
			sb.append((char) c);
		} else {
			sb.append((char) c);
		}
		tagIndex = 0;
		return false;
	}

	protected boolean checkStartTag(int c, ByteArrayInputStream pis) {
		if (c == startTag[tagIndex]) {
			while (c == startTag[tagIndex]) {
				tagIndex++;
				if (tagIndex == startTag.length) {
					tagIndex = 0;
					return true;
				}
				c = pis.read();
				if (c == -1) {
					return false;
				}
			}
		}
		tagIndex = 0;
		return false;
	}

	/**
	 * Reads from the handler context's stream, not from the current token, so the skipped bytes
	 * are never tokenized. It stops after "~>" or at end of input.
	 */
	protected void consumeAscii85Data() throws IOException {
		InputStream is = getContext().getInputStream();
		int c;
		while (true) {
			c = is.read();
			if (c == -1) {
				return;
			}
			if ((c == '~') && (is.read() == '>')) {
				return;
			}

		}
	}

	public char[] getEndTag() {
		return endTag;
	}

	public List<Tag> getKeywords() {
		return keywords;
	}

	public String getKeywordSyntax() {
		return keywordSyntax;
	}

	public int getPrefixLength() {
		return prefixLength;
	}

	public char[] getStartTag() {
		return startTag;
	}

	protected void handleKeyword() {
		String content;
		String value;
		// Example of prefix splitting with prefixLength 2: "ABvalue" gives key "AB" and value
		// "value"; "A", being shorter than the prefix, gives key "A" and an empty value.
		if (SYNTAX_SEPARATED.equals(getKeywordSyntax())) {
			Tag tag = TagTools.parseTag(sb.toString());
			content = tag.getKey();
			value = tag.getValue();
		} else {
			if (sb.length() >= getPrefixLength()) {
				content = sb.substring(0, getPrefixLength());
				value = sb.substring(getPrefixLength());
			} else {
				content = sb.toString();
				value = ""; //$NON-NLS-1$
			}
		}
		// Only the key is lowercased, and the value keeps its case.
		if (!isKeywordCaseSensitive()) {
			content = content.toLowerCase();
		}
		keywords.add(new Tag(content, value));
	}

	public boolean isKeywordCaseSensitive() {
		return keywordCaseSensitive;
	}

	@Override
	protected boolean processComment(Token token) throws PSParseException {
		// consume the comments
		return true;
	}

	@Override
	protected boolean processExecutableName(Token token) throws PSParseException {
		try {
			// All three names are at least 8 bytes long, so shorter names can be skipped without
			// comparing.
			if (token.length() < 7) {
				return true;
			}
			if (token.matches(PSKeywordDetector.TK_doNimage)) {
				consumeAscii85Data();
			} else if (token.matches(PSKeywordDetector.TK_doclutimage)) {
				consumeAscii85Data();
			} else if (token.matches(PSKeywordDetector.TK_beginjpeg)) {
				consumeAscii85Data();
			}
			return true;
		} catch (IOException e) {
			throw new PSParseException(e);
		}
	}

	@Override
	protected boolean processString(Token token) {
		ByteArrayInputStream is = token.getInputStream();
		int c;
		while (true) {
			c = is.read();
			if (c == -1) {
				break;
			}
			if (keywordActive) {
				if (checkEndTag(c, is)) {
					keywordActive = false;
					handleKeyword();
					// sb is cleared only after handleKeyword has read it.
					sb.setLength(0);
				}
			} else {
				if (checkStartTag(c, is)) {
					keywordActive = true;
					sb.setLength(0);
				}
			}
		}
		return true;
	}

	public void setEndTag(char[] endTag) {
		this.endTag = endTag;
	}

	public void setKeywordCaseSensitive(boolean keywordCaseSensitive) {
		this.keywordCaseSensitive = keywordCaseSensitive;
	}

	public void setKeywordSyntax(String keywordSyntax) {
		this.keywordSyntax = keywordSyntax;
	}

	public void setPrefixLength(int prefixLength) {
		this.prefixLength = prefixLength;
	}

	public void setStartTag(char[] startTag) {
		this.startTag = startTag;
	}

}
