package de.obvara.pdf.layout.pad;

import de.obvara.pdf.content.common.CSCreator;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays words out in lines within the rectangle of its {@link PDLLayouter}: a word goes on the
 * current line while it fits, else on a new line; a word that fits no more on the pad is
 * refused ({@link #addWord} returns false).
 */
public class PDLTextPad implements IPDLTextPad {

	/**
	 * A piece of text of one format on a line.
	 */
	protected static class Run {
		PDLTextFormat format;

		String text;

		double x;

		double width;
	}

	/**
	 * A line: its runs and its baseline (NaN while it is being filled).
	 */
	protected static class Line {
		List<Run> runs = new ArrayList<>();

		double width;

		double height;

		double ascent;

		double baseline = Double.NaN;

		PDLParagraphFormat paragraphFormat;
	}

	private final PDLTextFormat textFormat;

	private final PDLParagraphFormat paragraphFormat;

	private final PDLLayouter layouter;

	private final List<Line> lines = new ArrayList<>();

	private Line current;

	/**
	 * Set by addSpace and consumed by the next addWord, which puts the blank in front of the word.
	 */
	private boolean pendingSpace;

	public PDLTextPad(PDLTextFormat textFormat, PDLParagraphFormat paragraphFormat, PDLLayouter layouter) {
		this.textFormat = textFormat;
		this.paragraphFormat = paragraphFormat;
		this.layouter = layouter;
	}

	/**
	 * Add a blank between the last word and the next.
	 */
	public void addSpace() {
		// No blank is asked for at the start of a line, so a line never begins with a space.
		pendingSpace = current != null && !current.runs.isEmpty();
	}

	/**
	 * Take back a blank asked for by {@link #addSpace()}.
	 */
	public void clearSpace() {
		pendingSpace = false;
	}

	/**
	 * Add a word in <code>format</code> (the pad's text format for null); false when it does not
	 * fit on the pad any more.
	 */
	public boolean addWord(String word, PDLTextFormat format) {
		if (format == null) {
			format = textFormat;
		}
		if (current == null) {
			// Each line keeps the paragraph format it was started with; writeOn aligns it by that
			// format.
			current = new Line();
			current.paragraphFormat = paragraphFormat;
		}
		// The indent shortens the usable width; writeOn moves every line right by the same amount.
		double available = layouter.getRect().getWidth() - paragraphFormat.getIndent();
		// The blank is measured as part of the word, so it counts toward the line width.
		String text = pendingSpace ? " " + word : word; //$NON-NLS-1$
		double width = format.getFont().getStringWidth(text, format.getFontSize());
		// The first word of a line is always taken, even when it is wider than the available
		// width.
		if (!current.runs.isEmpty() && current.width + width > available) {
			if (!closeLine()) {
				return false;
			}
			current = new Line();
			current.paragraphFormat = paragraphFormat;
			// A word moved to a new line drops its leading blank.
			text = word;
			width = format.getFont().getStringWidth(text, format.getFontSize());
		}
		Run run = new Run();
		// The run holds the format object itself, so changing that format later changes what
		// writeOn writes.
		run.format = format;
		run.text = text;
		// x is relative to the line start, before indent and alignment offset are added.
		run.x = current.width;
		run.width = width;
		current.runs.add(run);
		current.width += width;
		current.height = Math.max(current.height, format.getLineHeight());
		// The ascent is taken as 0.9 of the font size; the largest format on the line sets both
		// height and ascent.
		current.ascent = Math.max(current.ascent, format.getFontSize() * 0.9);
		pendingSpace = false;
		return true;
	}

	/**
	 * Give the current line its place; false when there is no room for it.
	 */
	protected boolean closeLine() {
		// Nothing to place counts as success, so callers can close a line unconditionally.
		if (current == null || current.runs.isEmpty()) {
			return true;
		}
		// When this fails the line stays current and is not added to lines.
		double baseline = layouter.allocateLine(current.height, current.ascent);
		if (Double.isNaN(baseline)) {
			return false;
		}
		current.baseline = baseline;
		lines.add(current);
		current = null;
		return true;
	}

	/**
	 * End the current line (a line break); false when it does not fit any more.
	 */
	public boolean newLine() {
		if (current == null || current.runs.isEmpty()) {
			current = null;
			pendingSpace = false;
			// An empty line still takes room: a blank line of the pad's format height with ascent
			// 0.
			return !Double.isNaN(layouter.allocateLine(textFormat.getLineHeight(), 0));
		}
		pendingSpace = false;
		return closeLine();
	}

	/**
	 * End the current paragraph; false when its last line does not fit any more.
	 */
	public boolean newParagraph() {
		boolean result = current == null || current.runs.isEmpty() ? true : closeLine();
		current = null;
		pendingSpace = false;
		// No space is skipped while nothing has been placed, so the pad does not start with a gap;
		// none either when the last line failed.
		if (result && !lines.isEmpty()) {
			layouter.skip(paragraphFormat.getSpaceAfter());
		}
		return result;
	}

	public PDLLayouter getLayouter() {
		return layouter;
	}

	public PDLParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}

	public PDLTextFormat getTextFormat() {
		return textFormat;
	}

	/**
	 * Whether nothing has been laid out yet.
	 */
	public boolean isEmpty() {
		return lines.isEmpty() && (current == null || current.runs.isEmpty());
	}

	@Override
	public void writeOn(CSCreator creator) {
		// Places a line still being filled; the result is not checked, and a line without room is
		// not written.
		closeLine();
		double left = layouter.getRect().getMinX() + paragraphFormat.getIndent();
		double width = layouter.getRect().getWidth() - paragraphFormat.getIndent();
		// Null so the first run with a color always sets it; a run whose color is null keeps the
		// previous one.
		Color color = null;
		for (Line line : lines) {
			double offset = 0;
			if (line.paragraphFormat.getAlignment() == PDLParagraphFormat.ALIGN_CENTER) {
				// Example: width 200 and line width 150 give an offset of 25 centered and 50 right
				// aligned.
				offset = (width - line.width) / 2;
			} else if (line.paragraphFormat.getAlignment() == PDLParagraphFormat.ALIGN_RIGHT) {
				offset = width - line.width;
			}
			for (Run run : line.runs) {
				if (run.format.getColor() != null && !run.format.getColor().equals(color)) {
					color = run.format.getColor();
					creator.setNonStrokeColor(color);
				}
				// The font is compared by identity; Tf is only emitted when font or size change.
				if (creator.getFont() != run.format.getFont() || creator.getFontSize() != run.format.getFontSize()) {
					creator.textSetFont(run.format.getFont(), run.format.getFontSize());
				}
				// Each run gets an absolute text matrix, so it does not depend on where the
				// previous show left the text position.
				creator.textSetTransform(AffineTransform.getTranslateInstance(left + offset + run.x, line.baseline));
				creator.textShow(run.text);
			}
		}
	}
}
