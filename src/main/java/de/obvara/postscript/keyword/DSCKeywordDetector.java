/*
 * Collects keyword tags from the page content of a DSC-structured PostScript document. dscTag
 * tracks whether a page is open and switches content reporting on and off around page setup and
 * resource sections. dscContent runs a fresh PSKeywordDetector, configured from this handler's
 * settings, over each reported content section and appends its keywords to one list. When
 * firstPageOnly is set, dscTag returns false at the first PageTrailer of an open page.
 */
package de.obvara.postscript.keyword;

import de.obvara.postscript.parser.common.PostScriptInputStream;
import de.obvara.postscript.parser.common.PostscriptParseException;
import de.obvara.postscript.parser.common.Token;
import de.obvara.postscript.parser.dsc.CommonDSCHandler;
import de.obvara.postscript.parser.dsc.DSCParseException;
import de.obvara.postscript.parser.ps.PSParser;
import de.obvara.tools.tag.Tag;

import java.util.ArrayList;
import java.util.List;

public class DSCKeywordDetector extends CommonDSCHandler {

	/**
	 * The start and end delimiters are handed unchanged to each PSKeywordDetector; a keyword is
	 * the text between them inside a PostScript string.
	 */
	private char[] startTag = { '@', '@' };

	private char[] endTag = { '@', '@' };

	/**
	 * Used only when keywordSyntax is not "separated": the first prefixLength characters of a
	 * keyword become its key.
	 */
	private int prefixLength = 2;

	/**
	 * Null makes PSKeywordDetector use prefix splitting, and "separated" makes it parse the
	 * keyword text as a tag instead.
	 */
	private String keywordSyntax = null;

	private boolean keywordCaseSensitive = true;

	/**
	 * True from a Page tag until the next PageTrailer, and only then are setup and resource tags
	 * intercepted.
	 */
	private boolean pageactive = false;

	/**
	 * Grows across every content section and page, and nothing in this class clears it.
	 */
	private List<Tag> keywords = new ArrayList<Tag>();

	private boolean firstPageOnly = true;

	@Override
	public boolean dscContent() throws DSCParseException {
		PostScriptInputStream pis = getContext().getInputStream();
		// A new parser and detector per section means no partly matched delimiter carries over
		// from an earlier section; the results are copied out after parsing.
		PSParser parser = new PSParser();
		PSKeywordDetector detector = new PSKeywordDetector();
		detector.setStartTag(getStartTag());
		detector.setEndTag(getEndTag());
		detector.setKeywordSyntax(getKeywordSyntax());
		detector.setPrefixLength(getPrefixLength());
		detector.setKeywordCaseSensitive(isKeywordCaseSensitive());
		parser.setHandler(detector);
		try {
			// The parser reads from the same stream the DSC parser is working on.
			parser.parse(pis);
		} catch (PostscriptParseException e) {
			throw new DSCParseException(e);
		}
		keywords.addAll(detector.getKeywords());
		return true;
	}

	@Override
	public boolean dscTag(String tag, Token token) throws DSCParseException {
		if (pageactive) {
			// A second Page without a PageTrailer keeps the page open and turns reporting back on.
			if ("Page".equals(tag)) { //$NON-NLS-1$
				pageactive = true;
				myContext().doReportContent(true);
				return true;
			}
			if ("PageTrailer".equals(tag)) { //$NON-NLS-1$
				pageactive = false;
				myContext().doReportContent(false);
				// With firstPageOnly true, the first PageTrailer returns false; otherwise it
				// returns true and the next Page reopens a page.
				if (isFirstPageOnly()) {
					return false;
				}
				return true;
			}
			// don't provide us any further context info
			if ("BeginPageSetup".equals(tag)) { //$NON-NLS-1$
				myContext().doReportContent(false);
				return true;
			}
			if ("EndPageSetup".equals(tag)) { //$NON-NLS-1$
				myContext().doReportContent(true);
				return true;
			}
			// don't deliver any info from inside resources
			if ("BeginResource".equals(tag)) { //$NON-NLS-1$
				myContext().doReportContent(false);
				return true;
			}
			if ("EndResource".equals(tag)) { //$NON-NLS-1$
				myContext().doReportContent(true);
				return true;
			}
		} else {
			// Outside a page only Page is intercepted, so resource tags there go to the superclass
			// unchanged.
			if ("Page".equals(tag)) { //$NON-NLS-1$
				pageactive = true;
				myContext().doReportContent(true);
				return true;
			}
		}
		// Tags not handled above, and Page tags outside a page are not among them, fall through to
		// the superclass.
		return super.dscTag(tag, token);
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

	public boolean isFirstPageOnly() {
		return firstPageOnly;
	}

	public boolean isKeywordCaseSensitive() {
		return keywordCaseSensitive;
	}

	public void setEndTag(char[] endTag) {
		this.endTag = endTag;
	}

	/**
	 * Calling toCharArray on a null string throws a NullPointerException.
	 */
	public void setEndTag(String endTag) {
		setEndTag(endTag.toCharArray());
	}

	public void setFirstPageOnly(boolean firstPageOnly) {
		this.firstPageOnly = firstPageOnly;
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

	public void setStartTag(String startTag) {
		setStartTag(startTag.toCharArray());
	}

}
