package de.obvara.pdf.content.text;

import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.ICSInterpreter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the glyphs a content stream shows, in the order shown, as {@link CSTextElement}s in
 * device space; builds the text of a page from them.
 */
public class CSTextCollector extends CSVirtualDevice {

	private List<CSTextElement> elements = new ArrayList<>();

	/**
	 * The text of elements, with a line break where the next glyph starts on another line and a
	 * blank where there is a gap of more than a fifth of the glyph height.
	 */
	public static String buildText(List<CSTextElement> elements, List<Integer> offsets) {
		StringBuilder sb = new StringBuilder();
		CSTextElement last = null;
		for (CSTextElement element : elements) {
			if (last != null) {
				Rectangle2D r0 = last.getRect();
				Rectangle2D r1 = element.getRect();
				// At least 1, so tiny or zero-height boxes do not turn every shift into a line
				// break or every gap into a blank.
				double height = Math.max(1.0, Math.min(r0.getHeight(), r1.getHeight()));
				// Heights 10 and 12 give a line break when the centers differ by more than 5.
				// Otherwise a blank goes in for a gap of more than 2, unless either side already
				// has one.
				if (Math.abs(r1.getCenterY() - r0.getCenterY()) > height / 2) {
					sb.append('\n');
				} else if (r1.getMinX() - r0.getMaxX() > height / 5 && !element.getText().startsWith(" ") //$NON-NLS-1$
						&& !last.getText().endsWith(" ")) { //$NON-NLS-1$
					sb.append(' ');
				}
			}
			if (offsets != null) {
				// Each offset is recorded after the separator, so it points at the element's first
				// character in the result.
				offsets.add(sb.length());
			}
			sb.append(element.getText());
			last = element;
		}
		return sb.toString();
	}

	public List<CSTextElement> getElements() {
		return elements;
	}

	@Override
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		elements = new ArrayList<>();
	}

	@Override
	public void textShowGlyph(String unicode, Rectangle2D bounds) throws CSException {
		// The box in device space is the bounding box of the transformed glyph box.
		elements.add(new CSTextElement(unicode, getDeviceTransform().createTransformedShape(bounds).getBounds2D()));
	}
}
