package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A text element of a signature appearance: lines of text in the font of the widget's default
 * appearance (Helvetica when none), scaled as a block into its box.
 */
public abstract class AbstractTextElement extends AppearanceElement {

	private static final float DEFAULT_FONT_SIZE = 10;

	private PDFont font;

	private float fontSize = DEFAULT_FONT_SIZE;

	private IFontFactory embeddingFontFactory;

	protected AbstractTextElement(LayoutOptions layoutOptions) {
		super(layoutOptions);
	}

	public PDFont getFont() {
		if (font == null) {
			// Helvetica is a standard font; nothing is embedded unless a factory is set.
			font = PDFontType1.createBuiltin("Helvetica"); //$NON-NLS-1$
		}
		// The factory is used once and cleared after the lookup, whether it worked or not, so a
		// failing lookup is not retried on every call.
		if (embeddingFontFactory != null && !font.isEmbedded()) {
			// the same family and style, embedded
			try {
				font = embeddingFontFactory.getFont(new FontQuery(font.getLookupFontFamilyName(), font.getLookupFontStyle()));
			} catch (FontFactoryException e) {
				// keep the font that is not embedded
			}
			embeddingFontFactory = null;
		}
		return font;
	}

	/**
	 * Set the text in a font of <code>factory</code> (embedded) instead of a standard font.
	 */
	public void setEmbeddingFontFactory(IFontFactory factory) {
		this.embeddingFontFactory = factory;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * The lines of text.
	 */
	public abstract List<String> getLines();

	protected double getLineHeight() {
		// 20% leading: a 10 unit font gives 12 units per line.
		return fontSize * 1.2;
	}

	@Override
	public double getNaturalHeight() {
		return getLines().size() * getLineHeight();
	}

	@Override
	public double getNaturalWidth() {
		double width = 0;
		for (String line : getLines()) {
			width = Math.max(width, getFont().getStringWidth(line, fontSize));
		}
		return width;
	}

	/**
	 * Take font and size from the default appearance of the widget's field.
	 */
	public void initializeTextPad(PDWidgetAnnotation widget) {
		PDAcroFormField field = widget == null ? null : widget.getAcroFormField();
		if (field != null && field.getDefaultAppearance() != null) {
			font = field.getDefaultAppearanceFont();
			float size = field.getDefaultAppearanceFontSize();
			// A size of 0 or less falls back to 10.
			fontSize = size > 0 ? size : DEFAULT_FONT_SIZE;
		} else {
			// Without a default appearance the element goes back to Helvetica at 10, dropping a
			// font set before.
			font = null;
			fontSize = DEFAULT_FONT_SIZE;
		}
	}

	public void setFont(PDFont font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	@Override
	public void writeOn(CSCreator cs, Rectangle2D bounds) {
		List<String> lines = getLines();
		double naturalWidth = getNaturalWidth();
		double naturalHeight = getNaturalHeight();
		// Nothing to draw; a zero natural size would also give infinite scales.
		if (lines.isEmpty() || naturalWidth <= 0 || naturalHeight <= 0) {
			return;
		}
		Rectangle2D box = getScaledBoundingBox(bounds);
		// Scales from natural size to the placed box; every position below is in natural units and
		// goes through these scales.
		double sx = box.getWidth() / naturalWidth;
		double sy = box.getHeight() / naturalHeight;
		cs.textBegin();
		cs.textSetFont(getFont(), fontSize);
		double lineHeight = getLineHeight();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Lines are aligned within the widest line; left alignment keeps x at 0.
			double lineWidth = getFont().getStringWidth(line, fontSize);
			double x = 0;
			EnumHAlign hAlign = getLayoutOptions().getHorizontalAlignment();
			if (hAlign == EnumHAlign.CENTER) {
				x = (naturalWidth - lineWidth) / 2;
			} else if (hAlign == EnumHAlign.RIGHT) {
				x = naturalWidth - lineWidth;
			}
			// baseline of line i, from the top, in natural units
			double y = naturalHeight - (i + 1) * lineHeight + (lineHeight - fontSize) + fontSize * 0.2;
			AffineTransform at = new AffineTransform(sx, 0, 0, sy, box.getX(), box.getY());
			// The translation comes after the scale, so x and y are scaled too.
			at.translate(x, y);
			cs.textSetTransform(at);
			cs.textShow(line);
		}
		cs.textEnd();
	}
}
