package de.obvara.pdf.layout.html.parser;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagFactory;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lays the text of an HTML document out on text pads: block elements make paragraphs, br line
 * breaks, b/strong, i/em, headings, pre/code/tt select the font; script, style and head content
 * is skipped. Tags it does not know go to the active {@link PDLHtmlTagFactory}. In mode 1
 * (preformatted) white space in pre elements is kept.
 */
public class PDLTextHtmlParser extends PDLAbstractDocumentParser {

	private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("p", "div", "h1", "h2", "h3", "h4", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"h5", "h6", "li", "ul", "ol", "table", "tr", "blockquote", "pre", "address", "dl", "dt", "dd", "hr", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			"body", "center", "form")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("script", "style", "head", "title")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Group 1 is the end slash, 2 the name, 3 the attributes and 4 the slash of an empty tag.
	 * Group 3 is reluctant so that the '/' of '/>' lands in group 4.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*?)(/?)>", Pattern.DOTALL); //$NON-NLS-1$

	/**
	 * A name with an optional value in double, single or no quotes (groups 2, 3, 4). A bare name
	 * gets the empty string.
	 */
	private static final Pattern ATTRIBUTE = Pattern
			.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?"); //$NON-NLS-1$

	/**
	 * Named entities known besides numeric references. Any other name stays as text.
	 */
	private static final Map<String, Integer> ENTITIES = new HashMap<>();

	static {
		ENTITIES.put("amp", (int) '&'); //$NON-NLS-1$
		ENTITIES.put("lt", (int) '<'); //$NON-NLS-1$
		ENTITIES.put("gt", (int) '>'); //$NON-NLS-1$
		ENTITIES.put("quot", (int) '"'); //$NON-NLS-1$
		ENTITIES.put("apos", (int) '\''); //$NON-NLS-1$
		ENTITIES.put("nbsp", 0xa0); //$NON-NLS-1$
		ENTITIES.put("auml", 0xe4); //$NON-NLS-1$
		ENTITIES.put("ouml", 0xf6); //$NON-NLS-1$
		ENTITIES.put("uuml", 0xfc); //$NON-NLS-1$
		ENTITIES.put("Auml", 0xc4); //$NON-NLS-1$
		ENTITIES.put("Ouml", 0xd6); //$NON-NLS-1$
		ENTITIES.put("Uuml", 0xdc); //$NON-NLS-1$
		ENTITIES.put("szlig", 0xdf); //$NON-NLS-1$
		ENTITIES.put("euro", 0x20ac); //$NON-NLS-1$
		ENTITIES.put("copy", 0xa9); //$NON-NLS-1$
		ENTITIES.put("reg", 0xae); //$NON-NLS-1$
	}

	/**
	 * Replace the character references and entities of <code>text</code>.
	 */
	public static String decodeEntities(String text) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			// Only names of at most 8 characters between '&' and ';' are tried, e.g. "&#x20ac;". A
			// bare '&' is copied as it is.
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi > i && semi - i < 10) {
				String name = text.substring(i + 1, semi);
				Integer cp = null;
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) { //$NON-NLS-1$ //$NON-NLS-2$
						cp = Integer.parseInt(name.substring(2), 16);
					} else if (name.startsWith("#")) { //$NON-NLS-1$
						cp = Integer.parseInt(name.substring(1));
					} else {
						cp = ENTITIES.get(name);
					}
				} catch (NumberFormatException e) {
					cp = null;
				}
				// Unknown names and out-of-range numbers such as "&#1114112;" stay as text.
				if (cp != null && Character.isValidCodePoint(cp)) {
					sb.appendCodePoint(cp);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private final IFontFactory fontFactory;

	private ILocator baseLocator;

	private int mode;

	private boolean suppressText;

	/**
	 * Nesting depths. End tags clamp them at 0, so stray end tags cannot make them negative.
	 */
	private int bold;

	private int italic;

	private int mono;

	private int pre;

	/**
	 * Heading sizes, innermost on top. When empty, the pad's own size applies.
	 */
	private final Deque<Float> sizes = new ArrayDeque<>();

	/**
	 * Formats are cached by mono depth, style and size, so the font factory is asked once per
	 * combination.
	 */
	private final Map<String, PDLTextFormat> formats = new HashMap<>();

	/**
	 * Set when an overflow is not taken over. No further text is laid out in this parse.
	 */
	private boolean stopped;

	public PDLTextHtmlParser(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	/**
	 * Lay a text out word by word in the current format.
	 */
	public void addText(String text) throws PDLParseException {
		if (suppressText || stopped || text.isEmpty()) {
			return;
		}
		PDLTextPad pad = getTextPad();
		if (pad == null) {
			return;
		}
		// In mode 1, pre text keeps its layout: each line break makes a new line (empty lines
		// too), and a tab becomes a single space. A line with inner spaces goes out as one word.
		if (pre > 0 && mode == 1) {
			String[] lines = text.split("\r?\n", -1); //$NON-NLS-1$
			for (int i = 0; i < lines.length; i++) {
				if (i > 0 && !newLine()) {
					return;
				}
				if (!lines[i].isEmpty() && !addWord(lines[i].replace('\t', ' '))) {
					return;
				}
			}
			return;
		}
		// Leading white space gives one space before the first word.
		if (Character.isWhitespace(text.charAt(0))) {
			getTextPad().addSpace();
		}
		for (String word : text.trim().split("\\s+")) { //$NON-NLS-1$
			if (word.isEmpty()) {
				continue;
			}
			if (!addWord(word)) {
				return;
			}
			// A space after each word; it is cleared below when the text ends mid-word.
			getTextPad().addSpace();
		}
		if (!Character.isWhitespace(text.charAt(text.length() - 1))) {
			// the next text continues the last word (e.g. after an inline tag)
			getTextPad().clearSpace();
		}
	}

	private boolean addWord(String word) throws PDLParseException {
		// No-break spaces become plain spaces only after the split, so they still join words.
		word = word.replace('\u00a0', ' ');
		PDLTextFormat format = currentFormat();
		if (getTextPad().addWord(word, format)) {
			return true;
		}
		// The pad is full. Only a handler that takes the overflow lets the word go onto the then
		// current pad; otherwise parsing stops.
		if (!overflow(Arrays.asList(word))) {
			return false;
		}
		// a word too long for an empty pad is laid out anyway
		getTextPad().addWord(word, currentFormat());
		return true;
	}

	private boolean newLine() throws PDLParseException {
		if (getTextPad().newLine()) {
			return true;
		}
		return overflow(new ArrayList<>());
	}

	private boolean newParagraph() throws PDLParseException {
		if (getTextPad().newParagraph()) {
			return true;
		}
		return overflow(new ArrayList<>());
	}

	/**
	 * Without a handler, or when it declines, parsing stops and every later call returns false.
	 */
	private boolean overflow(List<String> rest) throws PDLParseException {
		if (getCreationHandler() == null || !getCreationHandler().handleOverflow(this, rest)) {
			stopped = true;
			return false;
		}
		return true;
	}

	/**
	 * The format of the current style (font from the font factory).
	 */
	protected PDLTextFormat currentFormat() throws PDLParseException {
		PDLTextFormat base = getTextPad().getTextFormat();
		// A heading size wins over the pad's size.
		float size = sizes.isEmpty() ? base.getFontSize() : sizes.peek();
		PDFontStyle style = PDFontStyle.valueOf(bold > 0, italic > 0);
		String key = mono + "/" + style + "/" + size; //$NON-NLS-1$ //$NON-NLS-2$
		PDLTextFormat format = formats.get(key);
		if (format == null) {
			format = base.clone();
			format.setFontSize(size);
			// Plain text of any size keeps the pad's font. Only mono or styled text asks the
			// factory: mono uses Courier, anything else the family of the pad's font.
			if (mono > 0 || style != PDFontStyle.PLAIN) {
				String family = mono > 0 ? "Courier" : base.getFont().getLookupFontFamilyName(); //$NON-NLS-1$
				try {
					PDFont font = fontFactory.getFont(new FontQuery(family, style));
					format.setFont(font);
				} catch (FontFactoryException e) {
					throw new PDLParseException(e);
				}
			}
			formats.put(key, format);
		}
		return format;
	}

	public ILocator getBaseLocator() {
		return baseLocator;
	}

	public IFontFactory getFontFactory() {
		return fontFactory;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The pad as a text pad.
	 */
	protected PDLTextPad getTextPad() {
		IPDLTextPad pad = getPad();
		return pad instanceof PDLTextPad ? (PDLTextPad) pad : null;
	}

	protected void handleEndTag(String tag) throws PDLParseException {
		// A registered tag factory wins over the built-in handling, for end tags as for start
		// tags.
		if (PDLHtmlTagFactory.getActive().handleEndTag(this, tag)) {
			return;
		}
		switch (tag) {
		case "b": //$NON-NLS-1$
		case "strong": //$NON-NLS-1$
			bold = Math.max(0, bold - 1);
			break;
		case "i": //$NON-NLS-1$
		case "em": //$NON-NLS-1$
		case "cite": //$NON-NLS-1$
			italic = Math.max(0, italic - 1);
			break;
		case "tt": //$NON-NLS-1$
		case "code": //$NON-NLS-1$
			mono = Math.max(0, mono - 1);
			break;
		case "pre": //$NON-NLS-1$
			mono = Math.max(0, mono - 1);
			pre = Math.max(0, pre - 1);
			break;
		default:
			break;
		}
		// 'h' followed by a digit: this undoes the bold and the size pushed at the heading start.
		if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
			bold = Math.max(0, bold - 1);
			if (!sizes.isEmpty()) {
				sizes.pop();
			}
		}
		// A block ends its paragraph after its style is reset. Table cells only get a separating
		// space.
		if (BLOCKS.contains(tag)) {
			newParagraph();
		} else if ("td".equals(tag) || "th".equals(tag)) { //$NON-NLS-1$ //$NON-NLS-2$
			getTextPad().addSpace();
		}
	}

	protected void handleStartTag(String tag, Map<String, String> attributes) throws PDLParseException {
		if (PDLHtmlTagFactory.getActive().handleStartTag(this, tag, attributes)) {
			return;
		}
		// The paragraph break comes before the block's style change and bullet.
		if (BLOCKS.contains(tag)) {
			newParagraph();
		}
		switch (tag) {
		case "br": //$NON-NLS-1$
			newLine();
			break;
		case "b": //$NON-NLS-1$
		case "strong": //$NON-NLS-1$
			bold++;
			break;
		case "i": //$NON-NLS-1$
		case "em": //$NON-NLS-1$
		case "cite": //$NON-NLS-1$
			italic++;
			break;
		case "tt": //$NON-NLS-1$
		case "code": //$NON-NLS-1$
			mono++;
			break;
		case "pre": //$NON-NLS-1$
			mono++;
			pre++;
			break;
		case "li": //$NON-NLS-1$
			addText("\u2022 "); //$NON-NLS-1$
			break;
		default:
			break;
		}
		if (tag.length() == 2 && tag.charAt(0) == 'h' && Character.isDigit(tag.charAt(1))) {
			int level = tag.charAt(1) - '0';
			float base = getTextPad().getTextFormat().getFontSize();
			// Size = base × max(1, 2.2 − 0.2 × level). With 10 pt, h1 gives 20, h3 gives 16, and
			// h6 to h9 give 10.
			sizes.push(base * Math.max(1f, 2.2f - level * 0.2f));
			bold++;
		}
	}

	@Override
	public void parse(Reader reader) throws PDLParseException, IOException {
		StringWriter writer = new StringWriter();
		char[] buffer = new char[8192];
		int count;
		while ((count = reader.read(buffer)) >= 0) {
			writer.write(buffer, 0, count);
		}
		// Comments, declarations and processing instructions are removed before tags are matched,
		// so their content is never laid out. Comments go first, since a '>' inside them would end
		// the declaration pattern early.
		String html = writer.toString().replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)<![^>]*>", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replaceAll("(?s)<\\?.*?\\?>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Reset so the parser can run again after an overflow stopped it.
		stopped = false;
		String skipping = null;
		Matcher m = TAG.matcher(html);
		int pos = 0;
		while (m.find() && !stopped) {
			String tag = m.group(2).toLowerCase(Locale.ROOT);
			boolean end = !m.group(1).isEmpty();
			if (skipping == null) {
				// Text before a tag is laid out before the tag is handled, so a style starts at
				// the tag.
				addText(decodeEntities(html.substring(pos, m.start())));
			}
			pos = m.end();
			if (skipping != null) {
				// While skipping, only an end tag of the skipped name counts, and the first one
				// ends the skip.
				if (end && tag.equals(skipping)) {
					skipping = null;
				}
				continue;
			}
			// An empty form such as <script/> has no content to skip.
			if (SKIPPED.contains(tag) && !end && m.group(4).isEmpty()) {
				skipping = tag;
				continue;
			}
			if (end) {
				handleEndTag(tag);
			} else {
				Map<String, String> attributes = new HashMap<>();
				Matcher a = ATTRIBUTE.matcher(m.group(3));
				while (a.find()) {
					String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
					attributes.put(a.group(1).toLowerCase(Locale.ROOT), value == null ? "" : decodeEntities(value)); //$NON-NLS-1$
				}
				handleStartTag(tag, attributes);
				// An empty tag <x/> is handled as a start followed by its end.
				if (!m.group(4).isEmpty()) {
					handleEndTag(tag);
				}
			}
		}
		// Text after the last tag. It is dropped when a skipped element is still open at the end.
		if (!stopped && skipping == null && pos < html.length()) {
			addText(decodeEntities(html.substring(pos)));
		}
		// The handler is told of the end even after a stop.
		if (getCreationHandler() != null) {
			getCreationHandler().handleEnd(this);
		}
	}

	public void setBaseLocator(ILocator baseLocator) {
		this.baseLocator = baseLocator;
	}

	/**
	 * 1: keep the white space of pre elements; 0: treat it as any white space.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * While set, text is not laid out (e.g. unselected options).
	 */
	public void setSuppressText(boolean suppressText) {
		this.suppressText = suppressText;
	}
}
