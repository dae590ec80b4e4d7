/*
 * Renders each tree row from XMLTreeContentProvider as a colored StyledString: update asks getText
 * for the label and copies its text and style ranges into the cell before the inherited styled
 * painting runs. getText picks a builder by DOM node type (processing instruction, attribute,
 * comment, element, or any other node) and passes closing-tag StyledString rows through unchanged.
 * The single showXMLCharacters flag decides whether angle-bracket delimiters are drawn. Values go
 * through trimAlphaNumeric to stay on one line, and a node with exactly one DOM child shows that
 * child's text as its tooltip.
 */
package de.obvara.swt.viewer.xml;

import de.obvara.tools.string.StringTools;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.w3c.dom.Node;

/**
 * Label Provider for {@link org.w3c.dom.Document} nodes.
 */
public class XMLTreeLabelProvider extends StyledCellLabelProvider implements ITableFontProvider, ITableColorProvider {

	/**
	 * These three methods return null for every element, so all coloring comes from the style
	 * ranges set in update.
	 */
	@Override
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Build the styled label for a tree element.
	 */
	protected StyledString getText(Object element) {
		if (element instanceof StyledString) {
			return (StyledString) element;
		}
		// Any element that is neither a StyledString nor a DOM Node fails this cast with a
		// ClassCastException.
		Node node = (Node) element;
		if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			return getTextPI(node);
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return getTextAttribute(node);
		}
		if (node.getNodeType() == Node.COMMENT_NODE) {
			return getTextComment(node);
		}
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			return getTextElement(node);
		}
		// Text, CDATA and all remaining node types, including the document node, fall through to
		// getTextNode.
		return getTextNode(node);
	}

	private StyledString getTextAttribute(Node node) {
		StyledString buffer = new StyledString();
		// An attribute id with value 1 renders as id="1": name red, delimiters blue, value black,
		// or red for names starting with xmlns in any case.
		buffer.append(" " + node.getNodeName(), XMLTreeLabelProvider.Style_RED);
		buffer.append("=\"", XMLTreeLabelProvider.Style_BLUE);
		if (node.getNodeName().toLowerCase().startsWith("xmlns")) {
			buffer.append(trimAlphaNumeric(node.getNodeValue()), XMLTreeLabelProvider.Style_RED);
		} else {
			buffer.append(trimAlphaNumeric(node.getNodeValue()), XMLTreeLabelProvider.Style_BLACK);
		}
		buffer.append("\"", XMLTreeLabelProvider.Style_BLUE);
		return buffer;
	}

	private StyledString getTextComment(Node node) {
		StyledString buffer = new StyledString();
		if (this.showXMLCharacters) {
			buffer.append("<", XMLTreeLabelProvider.Style_CYAN);
		}
		// DOM names every comment #comment, so with delimiters on a comment hello renders as
		// <#comment hello>.
		buffer.append(node.getNodeName(), XMLTreeLabelProvider.Style_CYAN);
		if (!StringTools.isEmpty(node.getNodeValue())) {
			buffer.append(" " + trimAlphaNumeric(node.getNodeValue()), XMLTreeLabelProvider.Style_CYAN);
		}
		if (this.showXMLCharacters) {
			buffer.append(">", XMLTreeLabelProvider.Style_CYAN);
		}
		return buffer;
	}

	protected StyledString getTextElement(Node node) {
		StyledString buffer = new StyledString();
		if (this.showXMLCharacters) {
			buffer.append("<", XMLTreeLabelProvider.Style_CYAN);
		}
		String name = node.getNodeName();
		buffer.append(name == null ? "" : name, XMLTreeLabelProvider.Style_CYAN);
		// The > is drawn only when there are no attributes, since attributes follow as child rows:
		// <root> but <item for an element with attributes.
		if ((node.getAttributes() == null || node.getAttributes().getLength() == 0) && this.showXMLCharacters) {
			buffer.append(">", XMLTreeLabelProvider.Style_CYAN);
		}
		return buffer;
	}

	private StyledString getTextNode(Node node) {
		StyledString buffer = new StyledString();
		if (this.showXMLCharacters) {
			buffer.append("<", XMLTreeLabelProvider.Style_CYAN);
		}
		// The node value is appended untrimmed, unlike the other builders, so its line breaks
		// stay; a null value, as for the document node, adds nothing.
		String name = node.getNodeValue();
		buffer.append(name == null ? "" : name, XMLTreeLabelProvider.Style_CYAN);

		// The ="..." suffix with the trimmed text content appears only for a node with exactly one
		// DOM child.
		if (node.getChildNodes().getLength() == 1) {
			buffer.append("=\"", XMLTreeLabelProvider.Style_BLUE);
			buffer.append(trimAlphaNumeric(node.getTextContent()), XMLTreeLabelProvider.Style_BLACK);
			buffer.append("\"", XMLTreeLabelProvider.Style_BLUE);
		}
		if ((node.getAttributes() == null || node.getAttributes().getLength() == 0) && this.showXMLCharacters) {
			buffer.append(">", XMLTreeLabelProvider.Style_CYAN);
		}
		return buffer;
	}

	private StyledString getTextPI(Node node) {
		StyledString buffer = new StyledString();
		if (this.showXMLCharacters) {
			// A processing instruction renders as <?target data?>, with the data black and left
			// out when empty.
			buffer.append("<?", XMLTreeLabelProvider.Style_BLUE);
		}
		buffer.append(trimAlphaNumeric(node.getNodeName()), XMLTreeLabelProvider.Style_BLUE);
		if (!StringTools.isEmpty(node.getNodeValue())) {
			buffer.append(" " + trimAlphaNumeric(node.getNodeValue()), XMLTreeLabelProvider.Style_BLACK);
		}
		if (this.showXMLCharacters) {
			buffer.append("?>", XMLTreeLabelProvider.Style_BLUE);
		}
		return buffer;
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof Node) {
			Node xmlNode = (Node) element;
			// A node with exactly one child, such as an element holding only text, shows its full
			// untrimmed text content; other rows fall back to the inherited tooltip.
			if (xmlNode.getChildNodes().getLength() == 1) {
				return xmlNode.getTextContent();
			}
		}
		return super.getToolTipText(element);
	}

	/**
	 * @param showXMLCharacters
	 *          The showXMLCharacters to set.
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

	private static final StyledString.Styler Style_BLACK = new XMLStyler(SWT.COLOR_BLACK);

	private static final StyledString.Styler Style_BLUE = new XMLStyler(SWT.COLOR_BLUE);

	private static final StyledString.Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	private static final StyledString.Styler Style_RED = new XMLStyler(SWT.COLOR_RED);

	/**
	 * Show XML characters (&lt;,&gt;)?
	 */
	private boolean showXMLCharacters = true;

	/**
	 * Trims and replaces each newline with the two characters /n, e.g. "  a\nb " becomes "a/nb";
	 * carriage returns stay and null becomes an empty string.
	 */
	private String trimAlphaNumeric(String str) {
		if (str != null) {
			return str.trim().replaceAll("\n", "/n");
		}
		return "";
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// A null label, possible from an overriding getText, clears both the cell text and its
		// style ranges.
		StyledString text = getText(element);
		if (text != null) {
			cell.setText(text.toString());
			cell.setStyleRanges(text.getStyleRanges());
		} else {
			cell.setText("");
			cell.setStyleRanges(null);
		}
		// Runs last so the repaint it triggers uses the text and style ranges just set.
		super.update(cell);
	}

}
