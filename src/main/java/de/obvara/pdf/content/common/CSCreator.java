package de.obvara.pdf.content.common;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDResources;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Writes the operators of a content stream. Fonts and XObjects used are entered into the
 * resources of the page or form written for. A detached creator leaves the content to the caller
 * ({@link #getContent()}); a creator for a form writes the content into the form on
 * {@link #close()}.
 */
public class CSCreator {

	/**
	 * Locale.ROOT keeps '.' as the separator whatever the default locale is. "0.####" writes at
	 * most four fraction digits, no exponent and no trailing zeros: 2.0 gives "2", 0.5 gives
	 * "0.5", 1/3 gives "0.3333". DecimalFormat is not thread-safe, hence the lock in writeNumbers.
	 */
	private static final DecimalFormat NUMBER = new DecimalFormat("0.####", //$NON-NLS-1$
			DecimalFormatSymbols.getInstance(Locale.ROOT));

	/**
	 * A creator whose content the caller adds to <code>page</code> (resources go to the page).
	 */
	public static CSCreator createNewDetached(PDPage page) {
		PDResources resources = page.getResources();
		// A page without resources gets a new dictionary entered into it, so addResource has a
		// place to put names.
		if (resources == null) {
			resources = (PDResources) PDResources.META.createNew();
			page.cosSetField(PDPageNode.DK_Resources, resources.cosGetObject());
		}
		CSCreator creator = new CSCreator(resources, null);
		// The resources-only factory leaves doc null, and getDoc then asks the resources.
		creator.doc = page.cosGetDoc();
		return creator;
	}

	/**
	 * A creator whose content the caller uses with <code>resources</code>.
	 */
	public static CSCreator createNewDetached(PDResources resources) {
		return new CSCreator(resources, null);
	}

	/**
	 * A creator that replaces the content of <code>form</code> on {@link #close()}.
	 */
	public static CSCreator createNew(PDForm form) {
		PDResources resources = form.getResources();
		// As for a page: a form without resources gets a new dictionary first.
		if (resources == null) {
			resources = (PDResources) PDResources.META.createNew();
			form.setResources(resources);
		}
		CSCreator creator = new CSCreator(resources, form);
		creator.doc = form.cosGetDoc();
		return creator;
	}

	private final PDResources resources;

	private final PDForm form;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private PDFont font;

	private float fontSize;

	private CSContent content;

	private COSDocument doc;

	protected CSCreator(PDResources resources, PDForm form) {
		this.resources = resources;
		this.form = form;
	}

	/**
	 * The name under which <code>object</code> is in the resources of <code>type</code> (entered
	 * anew when missing).
	 */
	protected COSName addResource(COSName type, String prefix, COSObject object) {
		// An object already present keeps its name, so a font set twice is entered once. Matching
		// is by identity of the underlying PDFBox object, not by equal content.
		COSDictionary dict = resources.cosGetResources(type);
		if (dict != null) {
			for (COSName key : dict.keySet()) {
				COSObject value = dict.get(key);
				if (value != null && value.cosGetBase() == object.cosGetBase()) {
					return key;
				}
			}
		}
		// Takes the first free name counting from 1. With X1 and X2 taken the new name is X3; with
		// only X2 taken it is X1.
		int i = 1;
		while (dict != null && dict.containsKey(COSName.create(prefix + i))) {
			i++;
		}
		COSName name = COSName.create(prefix + i);
		resources.cosSetResource(type, name, object);
		return name;
	}

	/**
	 * Finish writing; a form creator stores the content in its form.
	 */
	public void close() {
		// Fixes the content; from now on getContent returns this snapshot.
		content = new CSContent(out.toByteArray());
		if (form != null) {
			form.setBytes(content.getBytes());
		}
	}

	/**
	 * Paint an XObject (image or form) by Do; the unit square of its space is mapped by the
	 * current transform.
	 */
	public void doXObject(PDObject xobject) {
		COSName name = addResource(PDResources.CN_RT_XObject, "X", xobject.cosGetObject()); //$NON-NLS-1$
		writeName(name);
		writeOperator("Do"); //$NON-NLS-1$
	}

	public void fill() {
		writeOperator("f"); //$NON-NLS-1$
	}

	/**
	 * The content written (complete after {@link #close()}).
	 */
	public CSContent getContent() {
		// Before close, each call gives a fresh snapshot of what has been written so far.
		if (content == null) {
			return new CSContent(out.toByteArray());
		}
		return content;
	}

	/**
	 * The document written for (null when not known).
	 */
	public COSDocument getDoc() {
		// Looked up once; may stay null.
		if (doc == null) {
			doc = resources.cosGetDoc();
		}
		return doc;
	}

	public PDFont getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public PDResources getResources() {
		return resources;
	}

	public void penClosePath() {
		writeOperator("h"); //$NON-NLS-1$
	}

	public void penLineTo(double x, double y) {
		writeNumbers(x, y);
		writeOperator("l"); //$NON-NLS-1$
	}

	public void penMoveTo(double x, double y) {
		writeNumbers(x, y);
		writeOperator("m"); //$NON-NLS-1$
	}

	public void penRectangle(Rectangle2D rect) {
		writeNumbers(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		writeOperator("re"); //$NON-NLS-1$
	}

	public void restoreState() {
		writeOperator("Q"); //$NON-NLS-1$
	}

	public void saveState() {
		writeOperator("q"); //$NON-NLS-1$
	}

	public void setLineWidth(double width) {
		writeNumbers(width);
		writeOperator("w"); //$NON-NLS-1$
	}

	public void setNonStrokeColor(Color color) {
		// Always written as DeviceRGB, whatever the color's own space, and alpha is dropped.
		float[] c = color.getRGBColorComponents(null);
		writeNumbers(c[0], c[1], c[2]);
		writeOperator("rg"); //$NON-NLS-1$
	}

	public void setStrokeColor(Color color) {
		float[] c = color.getRGBColorComponents(null);
		writeNumbers(c[0], c[1], c[2]);
		writeOperator("RG"); //$NON-NLS-1$
	}

	public void stroke() {
		writeOperator("S"); //$NON-NLS-1$
	}

	public void textBegin() {
		writeOperator("BT"); //$NON-NLS-1$
	}

	public void textEnd() {
		writeOperator("ET"); //$NON-NLS-1$
	}

	/**
	 * Move to the start of the next line, offset by (x, y) from the start of the current line.
	 */
	public void textLineMoveTo(double x, double y) {
		writeNumbers(x, y);
		writeOperator("Td"); //$NON-NLS-1$
	}

	public void textSetFont(PDFont font, float size) {
		this.font = font;
		this.fontSize = size;
		COSName name = addResource(PDResources.CN_RT_Font, "F", font.cosGetObject()); //$NON-NLS-1$
		writeName(name);
		writeNumbers(size);
		writeOperator("Tf"); //$NON-NLS-1$
	}

	/**
	 * Set the text matrix (and line matrix).
	 */
	public void textSetTransform(AffineTransform at) {
		// Operands in PDF order a b c d e f. For example, identity writes "1 0 0 1 0 0 Tm".
		writeNumbers(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX(),
				at.getTranslateY());
		writeOperator("Tm"); //$NON-NLS-1$
	}

	/**
	 * Show <code>text</code> in the current font; characters the font cannot encode are left out.
	 */
	public void textShow(String text) {
		// Precondition: textSetFont must come first.
		if (font == null) {
			throw new IllegalStateException("no font set"); //$NON-NLS-1$
		}
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		try {
			org.apache.pdfbox.pdmodel.font.PDFont boxFont = font.getBoxFont();
			// Steps by code point, so a surrogate pair is encoded as one character.
			for (int i = 0; i < text.length();) {
				int cp = text.codePointAt(i);
				i += Character.charCount(cp);
				try {
					// Each character is encoded alone; one the font cannot encode is dropped
					// without notice.
					encoded.write(boxFont.encode(new String(Character.toChars(cp))));
				} catch (IllegalArgumentException e) {
					// not in the font's encoding
				}
			}
		} catch (IOException e) {
			// Font I/O failures surface unchecked, since the writing methods declare no
			// exceptions.
			throw new IllegalStateException(e.getMessage(), e);
		}
		// A hex string needs no escaping of parentheses or backslashes. For example, bytes 0x00
		// 0x41 give "<0041>".
		StringBuilder hex = new StringBuilder("<"); //$NON-NLS-1$
		for (byte b : encoded.toByteArray()) {
			hex.append(String.format("%02X", b & 0xff)); //$NON-NLS-1$
		}
		hex.append('>');
		write(hex.toString());
		writeOperator("Tj"); //$NON-NLS-1$
	}

	/**
	 * Concatenate <code>at</code> to the current transform (cm).
	 */
	public void transform(AffineTransform at) {
		writeNumbers(at.getScaleX(), at.getShearY(), at.getShearX(), at.getScaleY(), at.getTranslateX(),
				at.getTranslateY());
		writeOperator("cm"); //$NON-NLS-1$
	}

	protected void write(String token) {
		// Tokens are ASCII, so ISO-8859-1 writes one byte per character.
		byte[] bytes = token.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
		// Operands end with a blank and operators with a newline, giving e.g. "0 0 m\n".
		out.write(' ');
	}

	protected void writeName(COSName name) {
		write("/" + name.stringValue()); //$NON-NLS-1$
	}

	protected void writeNumbers(double... values) {
		for (double value : values) {
			synchronized (NUMBER) {
				write(NUMBER.format(value));
			}
		}
	}

	protected void writeOperator(String operator) {
		byte[] bytes = operator.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
		out.write('\n');
	}
}
