package de.obvara.pdf.layout.pad;

import de.obvara.pdf.font.PDFont;

import java.awt.Color;

/**
 * The character format of laid out text: font, size and color.
 */
public class PDLTextFormat implements Cloneable {

	private PDFont font;

	private float fontSize = 12;

	private Color color = Color.BLACK;

	@Override
	public PDLTextFormat clone() {
		try {
			// The copy shares the font and the color object; Color instances are immutable.
			return (PDLTextFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Color getColor() {
		return color;
	}

	public PDFont getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * The height of a line in this format.
	 */
	public float getLineHeight() {
		// Example: the default size 12 gives a line height of 14.4.
		return fontSize * 1.2f;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setFont(PDFont font) {
		this.font = font;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
}
