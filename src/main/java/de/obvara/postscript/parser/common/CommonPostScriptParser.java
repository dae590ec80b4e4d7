/*
 * Breaks PostScript read through a PostScriptInputStream into tokens, all of which share one Token
 * whose bytes live in localStream. parse wraps the input if needed and passes control to the
 * subclass's basicParse. parseToken skips whitespace, records the position with markToken, and
 * picks a parseOn* reader based on the first character: strings, hex or ASCII85 strings, numbers,
 * names, brackets, double angle marks or comments. A static 256-entry table classifies bytes for
 * these decisions. Each parseOn* call resets localStream, so a returned token is valid only until
 * the next call.
 */
package de.obvara.postscript.parser.common;

import de.obvara.postscript.filter.ASCII85InputStream;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.stream.FastByteArrayOutputStream;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class defines types used to recognize token.
 * 
 * 
 */
public abstract class CommonPostScriptParser {

	public static char CHAR_CR = '\r';
	public static char CHAR_LF = '\n';

	/**
	 * Lookup for character classes on a char code base
	 * 
	 * 
	 */
	protected final static byte characterClass[] = new byte[256];

	/**
	 * A character that is not a delimiter or whitespace
	 * 
	 */
	protected final static byte CHARCLASS_ANY = 0;

	/**
	 * A ps delimiter character
	 * 
	 */
	protected final static byte CHARCLASS_DELIMITER = 1;

	/**
	 * a character that is defined as whitespace in the ps specs
	 * 
	 */
	protected final static byte CHARCLASS_WHITESPACE = 2;

	/**
	 * A character that is not a delimiter or whitespace
	 * 
	 */
	protected final static byte CHARCLASS_TOKEN = 3;

	/**
	 * Any digit
	 * 
	 */
	protected final static byte CHARCLASS_DIGIT = 4;

	protected final static byte CHARCLASS_NUMBERSPECIAL = 5;

	static {
		// Every entry starts as CHARCLASS_ANY, and the assignments below override it. Characters
		// not listed, such as '#', '*' or bytes above 127, stay CHARCLASS_ANY.
		for (int i = 0; i < 256; i++) {
			characterClass[i] = CHARCLASS_ANY;
		}
		characterClass['('] = CHARCLASS_DELIMITER;
		characterClass[')'] = CHARCLASS_DELIMITER;
		characterClass['<'] = CHARCLASS_DELIMITER;
		characterClass['>'] = CHARCLASS_DELIMITER;
		characterClass['['] = CHARCLASS_DELIMITER;
		characterClass[']'] = CHARCLASS_DELIMITER;
		characterClass['{'] = CHARCLASS_DELIMITER;
		characterClass['}'] = CHARCLASS_DELIMITER;
		characterClass['/'] = CHARCLASS_DELIMITER;
		characterClass['%'] = CHARCLASS_DELIMITER;
		// white space
		characterClass[' '] = CHARCLASS_WHITESPACE;
		characterClass['\t'] = CHARCLASS_WHITESPACE;
		characterClass['\r'] = CHARCLASS_WHITESPACE;
		characterClass['\n'] = CHARCLASS_WHITESPACE;
		characterClass['\f'] = CHARCLASS_WHITESPACE;
		// The NUL byte counts as whitespace, so it separates tokens like a space does.
		characterClass[0] = CHARCLASS_WHITESPACE;
		// digits
		characterClass['0'] = CHARCLASS_DIGIT;
		characterClass['1'] = CHARCLASS_DIGIT;
		characterClass['2'] = CHARCLASS_DIGIT;
		characterClass['3'] = CHARCLASS_DIGIT;
		characterClass['4'] = CHARCLASS_DIGIT;
		characterClass['5'] = CHARCLASS_DIGIT;
		characterClass['6'] = CHARCLASS_DIGIT;
		characterClass['7'] = CHARCLASS_DIGIT;
		characterClass['8'] = CHARCLASS_DIGIT;
		characterClass['9'] = CHARCLASS_DIGIT;
		//
		characterClass['.'] = CHARCLASS_NUMBERSPECIAL;
		characterClass['-'] = CHARCLASS_NUMBERSPECIAL;
		characterClass['+'] = CHARCLASS_NUMBERSPECIAL;
		// a-z
		for (int i = 'a'; i <= 'z'; i++) {
			characterClass[i] = CHARCLASS_TOKEN;
		}
		// A-Z
		for (int i = 'A'; i <= 'Z'; i++) {
			characterClass[i] = CHARCLASS_TOKEN;
		}
		characterClass['\''] = CHARCLASS_TOKEN;
		characterClass['\"'] = CHARCLASS_TOKEN;
	}

	public final static boolean isDelimiter(int ch) {
		return characterClass[ch] == CHARCLASS_DELIMITER;
	}

	public final static boolean isDigit(int ch) {
		return characterClass[ch] == CHARCLASS_DIGIT;
	}

	/**
	 * Compares the characters directly instead of using the table, so -1 is a safe argument here.
	 */
	public final static boolean isEOL(int ch) {
		return (ch == CHAR_CR) || (ch == CHAR_LF) || (ch == '\f');
	}

	/**
	 * True only for letters, the two quote characters and digits; parseOnCommentOrDSC uses it to
	 * tell a DSC line from an ordinary comment.
	 */
	public final static boolean isDSCCommentChar(int ch) {
		return characterClass[ch] == CHARCLASS_TOKEN || characterClass[ch] == CHARCLASS_DIGIT;
	}

	public final static boolean isHexDigit(int ch) {
		return HexTools.isHexDigit((char) ch);
	}

	public final static boolean isNumberStart(int ch) {
		byte cc = characterClass[ch];
		return cc == CHARCLASS_DIGIT || cc == CHARCLASS_NUMBERSPECIAL;
	}

	/**
	 * Is the character ch a whitespace?
	 * 
	 * @param ch
	 */
	public final static boolean isWhitespace(int ch) {
		return characterClass[ch] == CHARCLASS_WHITESPACE;
	}

	/**
	 * the internal streams reader
	 * 
	 */
	protected PostScriptInputStream pis;

	/**
	 * Every parseOn* method resets this buffer before filling it, and token reads its bytes from
	 * it.
	 */
	protected FastByteArrayOutputStream localStream = new FastByteArrayOutputStream();

	protected Token token = new Token(localStream);

	/**
	 * When true, parseToken returns the rest of the line as a type 2 token, but only after the '('
	 * and '<' checks.
	 */
	private boolean textline = false;

	private boolean dscAware = true;

	public CommonPostScriptParser() {
		super();
	}

	protected abstract void basicParse() throws PostscriptParseException;

	public PostScriptInputStream getInputStream() {
		return pis;
	}

	public boolean isDscAware() {
		return dscAware;
	}

	/**
	 * Is textline handling set to true?
	 */
	public boolean isTextline() {
		return textline;
	}

	/**
	 * The LF that ends the comment is consumed but not stored.
	 */
	protected Token parseOnComment() throws IOException {
		localStream.reset();
		int c;
		while (true) {
			c = pis.readChar();
			if ((c == -1) || (c == CHAR_LF)) {
				break;
			}
			localStream.write(c);
		}
		token.type = 12;
		return token;
	}

	/**
	 * Returns a copy of the bytes instead of the shared token. A whitespace character that ends
	 * the name is consumed, and a delimiter is pushed back. "#41" gives the single byte (4 << 4) +
	 * 1 = 65.
	 */
	protected byte[] parseOnLiteralName() throws IOException {
		localStream.reset();
		int c;
		while (true) {
			c = pis.readChar();
			if ((c == -1) || (c == ' ') || isWhitespace(c)) {
				break;
			}
			if (isDelimiter(c)) {
				unread(c);
				break;
			}
			if (c == '#') {
				// handle hex encoded characters
				int c1 = pis.readChar();
				int hexVal = HexTools.hexDigitToInt((char) c1);
				if (hexVal == -1) {
					throw new IOException("'" + c1 + "' not a valid hex char");
				}
				int c2 = pis.readChar();
				int hexVal2 = HexTools.hexDigitToInt((char) c2);
				if (hexVal2 == -1) {
					throw new IOException("'" + c2 + "' not a valid hex char"); //$NON-NLS-1$
				}
				localStream.write((hexVal << 4) + hexVal2);
				continue;
			}
			localStream.write(c);
		}
		return localStream.toByteArray();
	}

	/**
	 * The first character is stored as given, even when it is a delimiter such as the '<' or '>'
	 * that callers pass.
	 */
	protected Token parseOnName(int ch) throws IOException {
		localStream.reset();
		localStream.write(ch);
		int c;
		while (true) {
			c = pis.readChar();
			if ((c == -1) || (c == ' ') || isWhitespace(c)) {
				break;
			}
			if (isDelimiter(c)) {
				unread(c);
				break;
			}
			localStream.write(c);
		}
		token.type = 3;
		return token;
	}

	/**
	 * A '.' or an exponent makes the token type 0, an integer or radix number type 1, any other run
	 * of regular characters a name of type 3; a sign alone is still returned as a number token.
	 */
	protected Token parseOnObjectNumber(int ch) throws IOException {
		localStream.reset();
		//
		boolean fraction = false;
		if (ch == '.') {
			fraction = true;
		}
		// the first character is a digit, a sign or a '.'
		localStream.write((byte) ch);
		int c;
		//
		while (true) {
			c = pis.readChar();
			if (c == -1) {
				break;
			}
			if (isDigit(c)) {
				localStream.write((byte) c);
				continue;
			}
			if (c == '.') {
				fraction = true;
				localStream.write((byte) c);
				continue;
			}
			// Whitespace ends the number and is consumed, and a delimiter is pushed back. Any
			// other character, such as 'e' or '#', hands off to parseOnNumberOrName. Example:
			// "1.5)" gives "1.5" as type 0 with ')' pushed back.
			if (c != ' ' && !isWhitespace(c)) {
				if (!isDelimiter(c)) {
					return parseOnNumberOrName(c);
				}
				// we must not consume the last char but
				// leave it for the next token
				unread(c);
			}
			break;
		}
		//
		if (fraction) {
			token.type = 0;
		} else {
			token.type = 1;
		}
		return token;
	}

	/**
	 * Collects the rest of the run after the characters already buffered, then classifies the
	 * whole text. Examples: "1e5" gives a float, "16#FF" an integer, and "12abc" an executable
	 * name. ISO-8859-1 maps each byte to exactly one character, so the regular expressions see the
	 * bytes one for one.
	 */
	private Token parseOnNumberOrName(int c) throws IOException {
		while ((c != -1) && !isWhitespace(c)) {
			if (isDelimiter(c)) {
				unread(c);
				break;
			}
			localStream.write(c);
			c = pis.readChar();
		}
		String text = new String(localStream.toByteArray(), "ISO-8859-1");
		if (text.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)[eE][+-]?\\d+")) {
			token.type = Token.TYPE_FLOAT;
		} else if (text.matches("\\d+#[0-9a-zA-Z]+")) {
			token.type = Token.TYPE_INTEGER;
		} else {
			token.type = Token.TYPE_EXECUTABLENAME;
		}
		return token;
	}

	/**
	 * level counts unescaped '(' so that balanced pairs stay in the string: "(a(b)c)" gives
	 * "a(b)c". An escape that readEscape reports as -1 writes nothing, and end of input before the
	 * closing ')' throws.
	 */
	protected Token parseOnText() throws IOException {
		localStream.reset();
		int c;
		int level = 0;
		while (true) {
			c = pis.readChar();
			if (c == '\\') {
				int escape = pis.readEscape();
				if (escape != -1) {
					localStream.write(escape);
				}
				continue;
			}
			if (c == ')') {
				if (level > 0) {
					level--;
					localStream.write(c);
					continue;
				}
				token.type = 2;
				return token;
			}
			if (c == '(') {
				level++;
				localStream.write(c);
				continue;
			}
			if (c != -1) {
				localStream.write(c);
			} else {
				throw new IOException("unexpected end of string");
			}
		}
	}

	protected Token parseOnTextAscii() throws IOException {
		localStream.reset();
		StreamTools.copyStream(new ASCII85InputStream(pis), false, localStream, false);
		// The character right after the decoded data must be '>', otherwise the string counts as
		// malformed.
		if (pis.readChar() != '>') {
			throw new IOException("'>' expected after ascii 85 encoded data"); //$NON-NLS-1$
		}
		token.type = 2;
		return token;
	}

	/**
	 * ch is the character already read after '<'. Pairs of hex digits form bytes, and whitespace
	 * between them is skipped. An odd final digit is padded with zero: "<4A5>" gives 0x4A and
	 * 0x50. End of input also closes the string without an error.
	 */
	protected Token parseOnTextHex(int ch) throws IOException {
		localStream.reset();
		int c;
		boolean haveSecond = false;
		int secondVal = 0;
		while (true) {
			int chVal = HexTools.hexDigitToInt((char) ch);
			if (chVal == -1) {
				if (ch == -1 || ch == '>') {
					if (haveSecond) {
						c = secondVal << 4;
						localStream.write(c);
					}
					token.type = 2;
					break;
				}
				if (!isWhitespace(ch)) {
					throw new IOException("<" + ch + "> '" + (char) ch + "' not a valid hex char"); //$NON-NLS-1$
				}
			} else {
				if (haveSecond) {
					secondVal = (secondVal << 4) + chVal;
					c = secondVal;
					localStream.write(c);
					haveSecond = false;
				} else {
					haveSecond = true;
					secondVal = chVal;
				}
			}
			ch = pis.readChar();
		}
		return token;
	}

	protected Token parseOnTextHexOrTextAsciiOrDictOrName() throws IOException {
		// reading <, it may be a hex string
		// or an ascii85 string
		// or a '<<'
		// or else a name <aName
		int ch = pis.readChar();
		if (ch == -1) {
			throw new IOException("unexpected end of input"); //$NON-NLS-1$
		}
		// This branch also covers "<>", which yields an empty type 2 string, and a '<' followed by
		// whitespace.
		if (isHexDigit(ch) || ch == '>' || isWhitespace(ch)) {
			return parseOnTextHex(ch);
		}
		if (ch == '~') {
			return parseOnTextAscii();
		}
		// "<<" yields a two-byte type 8 token, and any other character is pushed back so the token
		// becomes a name that starts with '<'.
		if (ch == '<') {
			localStream.reset();
			localStream.write('<');
			localStream.write('<');
			token.type = 8;
			return token;
		}
		unread(ch);
		return parseOnName('<');
	}

	/**
	 * ch is the first non-whitespace character, and the token runs to LF or end of input as type
	 * 2.
	 */
	protected Token parseOnTextline(int ch) throws IOException {
		// we read until lf or end
		localStream.reset();
		localStream.write(ch);
		int c;
		while (true) {
			c = pis.readChar();
			if ((c == -1) || (c == CHAR_LF)) {
				break;
			}
			localStream.write(c);
		}
		token.type = 2;
		return token;
	}

	protected Token parseToken() throws IOException {
		int ch;
		while (true) {
			// The position is marked before each read, so the token keeps the position of its
			// first non-whitespace character.
			markToken();
			ch = pis.readChar();
			if (ch == -1) {
				// parseOnCommentOrDSC can also return null, so a null token does not always mean
				// the input has ended.
				return null;
			}
			if (ch != ' ' && !isWhitespace(ch)) {
				break;
			}
		}
		if (ch == '(') {
			return parseOnText();
		}
		if (ch == '<') {
			return parseOnTextHexOrTextAsciiOrDictOrName();
		}
		//
		if (isTextline()) {
			return parseOnTextline(ch);
		}
		//
		if (isNumberStart(ch)) {
			return parseOnObjectNumber(ch);
		}
		//
		if (ch == '>') {
			// ">>" gives type 9, while a single '>' is pushed back out of the decision and starts
			// a name beginning with '>'.
			int c = pis.readChar();
			if (c == '>') {
				localStream.reset();
				localStream.write('>');
				localStream.write('>');
				token.type = 9;
				return token;
			}
			unread(c);
			return parseOnName('>');
		}
		//
		if (ch == '{') {
			localStream.reset();
			localStream.write(ch);
			token.type = 10;
			return token;
		}
		//
		if (ch == '}') {
			localStream.reset();
			localStream.write(ch);
			token.type = 11;
			return token;
		}
		//
		if (ch == '[') {
			localStream.reset();
			localStream.write(ch);
			token.type = 6;
			return token;
		}
		//
		if (ch == ']') {
			localStream.reset();
			localStream.write(ch);
			token.type = 7;
			return token;
		}
		//
		if (ch == '%') {
			return parseOnCommentOrDSC();
		}
		return parseOnName(ch);
	}

	protected Token parseOnCommentOrDSC() throws IOException {
		// Only at column 0, and only when dscAware is set, can a '%' start a DSC line. Example:
		// for "%%Page: 1" the second '%' is read, then it and the consumed first '%' are pushed
		// back so the whole line can be read again, and null is returned.
		if (token.column == 0 && isDscAware()) {
			int ch = pis.readChar();
			if (ch == -1) {
				return null;
			}
			if (ch == '%' || isDSCCommentChar(ch)) {
				// something like
				// %%TRAILER
				// push it back
				unread(ch);
				unread('%');
				// we don't want to parse a
				// PostScript comment,
				// signal it must be a DSC comment
				return null;
			}
			// An ordinary comment at column 0: the peeked character is returned to the stream so
			// it becomes part of the comment.
			unread(ch);
		}
		return parseOnComment();
	}

	protected void markToken() {
		token.column = pis.getColumn();
		token.line = pis.getLine();
		token.position = pis.getPosition();
	}

	/**
	 * Appends to localStream without resetting it, and the ending LF is consumed but not stored.
	 */
	protected void readLine() throws IOException {
		int c;
		while (true) {
			c = pis.readChar();
			if ((c == -1) || (c == CHAR_LF)) {
				break;
			}
			localStream.write(c);
		}
	}

	/**
	 * Whether we are in text line processing mode. In this mode, Text tokens
	 * are returned until the next linefeed character.
	 * 
	 * @param textline
	 */
	public void setTextline(boolean textline) {
		this.textline = textline;
	}

	/**
	 * Push back the character c to the underlying stream.
	 * 
	 * @param c
	 * @throws IOException
	 */
	protected void unread(int c) throws IOException {
		pis.unread(c);
	}

	public void parse(InputStream in) throws PostscriptParseException {
		// An existing PostScriptInputStream is used as is, so reading continues from its current
		// position.
		if (in instanceof PostScriptInputStream) {
			this.pis = (PostScriptInputStream) in;
		} else {
			// Any other stream is buffered with 4096 bytes and wrapped.
			BufferedInputStream bis = new BufferedInputStream(in, 4096);
			this.pis = new PostScriptInputStream(bis);
		}
		basicParse();
	}

	public void setDscAware(boolean dscAware) {
		this.dscAware = dscAware;
	}

}
