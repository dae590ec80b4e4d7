/*
 * Holds how PDLTextPad places lines: writeOn shifts each line by its alignment within the width
 * left after the indent, and newParagraph skips spaceAfter below a paragraph.
 */
package de.obvara.pdf.layout.pad;

/**
 * The paragraph format of laid out text: alignment, indent and the room after a paragraph.
 */
public class PDLParagraphFormat implements Cloneable {

	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_CENTER = 1;

	public static final int ALIGN_RIGHT = 2;

	private int alignment = ALIGN_LEFT;

	private float indent;

	private float spaceAfter = 6;

	@Override
	public PDLParagraphFormat clone() {
		try {
			return (PDLParagraphFormat) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getAlignment() {
		return alignment;
	}

	public float getIndent() {
		return indent;
	}

	public float getSpaceAfter() {
		return spaceAfter;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setIndent(float indent) {
		this.indent = indent;
	}

	public void setSpaceAfter(float spaceAfter) {
		this.spaceAfter = spaceAfter;
	}
}
