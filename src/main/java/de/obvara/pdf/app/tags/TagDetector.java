package de.obvara.pdf.app.tags;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextExtractor;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds keywords in the text of a PDF document: text between a start and an end tag (both "@@"
 * by default) becomes a key/value tag. With the "separated" syntax the text is split as
 * {@link TagTools#parseTag} does, otherwise ("prefixed") the first characters (prefix length) are
 * the key and the rest the value.
 */
public class TagDetector {

	public static final String SYNTAX_SEPARATED = "separated"; //$NON-NLS-1$

	public static final String SYNTAX_PREFIXED = "prefixed"; //$NON-NLS-1$

	private PDDocument document;

	private String keywordSyntax;

	private boolean keywordCaseSensitive = true;

	private String startTag = "@@"; //$NON-NLS-1$

	private String endTag = "@@"; //$NON-NLS-1$

	private int prefixLength = 2;

	/**
	 * The tags in <code>text</code>.
	 */
	public List<Tag> detect(String text) {
		List<Tag> result = new ArrayList<>();
		int pos = 0;
		while (true) {
			// Tags do not overlap. With the defaults "a@@k1v@@b" yields the text "k1v", which the
			// prefixed syntax with length 2 turns into key "k1" and value "v".
			int start = text.indexOf(startTag, pos);
			if (start < 0) {
				break;
			}
			// A start tag without an end tag ends the search; the text after it is no tag.
			int end = text.indexOf(endTag, start + startTag.length());
			if (end < 0) {
				break;
			}
			result.add(toTag(text.substring(start + startTag.length(), end)));
			// The search goes on after the end tag, so with equal tags "@@a@@b@@c@@" yields "a"
			// and "c", but never "b".
			pos = end + endTag.length();
		}
		return result;
	}

	public PDDocument getDocument() {
		return document;
	}

	public String getKeywordSyntax() {
		return keywordSyntax;
	}

	public boolean isKeywordCaseSensitive() {
		return keywordCaseSensitive;
	}

	/**
	 * The tags found in the text of all pages, in page order.
	 */
	public List<Tag> perform() {
		List<Tag> result = new ArrayList<>();
		// A document must be set first.
		for (PDPage page = document.getPageTree().getFirstPage(); page != null; page = page.getNextPage()) {
			CSTextExtractor extractor = new CSTextExtractor();
			try {
				// A page whose content fails to interpret still gives the text extracted up to the
				// failure.
				new CSDeviceBasedInterpreter(null, extractor).process(page.getContentStream(), page.getResources());
			} catch (CSException e) {
				// keep what was extracted
			}
			result.addAll(detect(extractor.getContent()));
		}
		return result;
	}

	public void setDocument(PDDocument document) {
		this.document = document;
	}

	public void setEndTag(String endTag) {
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

	public void setStartTag(String startTag) {
		this.startTag = startTag;
	}

	protected Tag toTag(String text) {
		String key;
		String value;
		// Any other syntax, null included, is handled as prefixed.
		if (SYNTAX_SEPARATED.equals(keywordSyntax)) {
			Tag tag = TagTools.parseTag(text);
			key = tag.getKey();
			value = tag.getValue();
		} else if (text.length() >= prefixLength) {
			key = text.substring(0, prefixLength);
			value = text.substring(prefixLength);
		} else {
			key = text;
			value = ""; //$NON-NLS-1$
		}
		// Only the key is folded; the value keeps its case. Locale.ROOT keeps the result the same
		// under any default locale.
		if (!keywordCaseSensitive && key != null) {
			key = key.toLowerCase(Locale.ROOT);
		}
		return new Tag(key, value);
	}
}
