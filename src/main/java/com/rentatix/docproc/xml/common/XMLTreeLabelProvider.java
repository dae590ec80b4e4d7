/*
 * Renders each tree element as colored single-line markup. Processing instructions, attributes and
 * comments have their own builders, and all other nodes share one. StyledString trailers from the
 * content provider are shown unchanged. update copies the built text and its style ranges into the
 * cell, and getToolTipText shows the full text content of a node with exactly one child.
 * showXMLCharacters decides whether angle brackets and PI markers are added. The font and color
 * provider methods return null.
 */
package com.rentatix.docproc.xml.common;

import de.obvara.tools.string.StringTools;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.w3c.dom.Attr;

public class XMLTreeLabelProvider extends StyledCellLabelProvider implements
		ITableFontProvider, ITableColorProvider {
	/**
	 * Red marks attribute names and namespace values, blue marks quotes and PI parts, cyan marks
	 * tags and comments, and black marks plain values.
	 */
	private final static Styler Style_RED = new XMLStyler(SWT.COLOR_RED);
	private final static Styler Style_BLUE = new XMLStyler(SWT.COLOR_BLUE);
	private final static Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);
	private final static Styler Style_BLACK = new XMLStyler(SWT.COLOR_BLACK);

	private boolean showXMLCharacters = true;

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
	 * Any element that is not a StyledString is cast to a DOM Node, so other types throw
	 * ClassCastException. Element, text and CDATA nodes all fall through to getTextNode.
	 */
	protected StyledString getText(Object element) {
		if (element instanceof StyledString) {
			return (StyledString) element;
		}

		org.w3c.dom.Node node = (org.w3c.dom.Node) element;
		if (node.getNodeType() == org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE) {
			return getTextPI(node);
		}
		if (node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
			return getTextAttribute(node);
		}
		if (node.getNodeType() == org.w3c.dom.Node.COMMENT_NODE) {
			return getTextComment(node);
		}
		return getTextNode(node);
	}

	/**
	 * Example: attribute id with value " 7 " renders as ` id="7"`. The leading space separates it
	 * visually from the element row.
	 */
	private StyledString getTextAttribute(org.w3c.dom.Node node) {
		StyledString styledString;
		styledString = new StyledString();
		styledString.append(" " + node.getNodeName(), Style_RED);
		styledString.append("=\"", Style_BLUE);
		// this is a hook for namespace: attributes. We show them red, too
		if (node.getNodeName().toLowerCase().startsWith("xmlns")) {
			styledString.append(trimAlphaNumeric(node.getNodeValue()), Style_RED);
		} else {
			styledString.append(trimAlphaNumeric(node.getNodeValue()), Style_BLACK);
		}

		styledString.append("\"", Style_BLUE);

		// Only the last attribute in the owner's attribute map closes the tag with '>'.
		// getTextNode omits '>' for elements with attributes, so the element row plus its
		// attribute rows read as one open tag.
		Attr attributeNode = (Attr) node;
		if (attributeNode.getOwnerElement().getAttributes()
				.item(attributeNode.getOwnerElement().getAttributes()
						.getLength() - 1).equals(node)) {
			if (showXMLCharacters) {
				styledString.append(">", Style_CYAN);
			}
		}
		return styledString;
	}

	/**
	 * The DOM names every comment node "#comment", so a comment renders as <#comment text>, or
	 * without brackets when showXMLCharacters is off.
	 */
	private StyledString getTextComment(org.w3c.dom.Node node) {
		StyledString styledString;
		styledString = new StyledString();
		if (showXMLCharacters) {
			styledString.append("<", Style_CYAN);
		}
		styledString.append(node.getNodeName(), Style_CYAN);
		// Null or empty comment text adds nothing, so no trailing space appears.
		if (!StringTools.isEmpty(node.getNodeValue())) {
			styledString.append(" " + trimAlphaNumeric(node.getNodeValue()), Style_CYAN);
		}
		if (showXMLCharacters) {
			styledString.append(">", Style_CYAN);
		}
		return styledString;
	}

	/**
	 * Example: <name>Bob</name> has one text child and renders as <name="Bob">. When the single
	 * child is an element, getTextContent joins all descendant text instead.
	 */
	private StyledString getTextNode(org.w3c.dom.Node node) {
		StyledString styledString;
		styledString = new StyledString();
		if (showXMLCharacters) {
			styledString.append("<", Style_CYAN);
		}
		styledString.append(node.getNodeName(), Style_CYAN);
		// add value if there is a single child
		if (node.getChildNodes().getLength() == 1) {
			styledString.append("=\"", Style_BLUE);
			styledString.append(trimAlphaNumeric(node.getTextContent()), Style_BLACK);
			styledString.append("\"", Style_BLUE);
		}
		// '>' is added here only when there are no attributes; otherwise the last attribute row
		// supplies it.
		if (node.getAttributes() == null
				|| node.getAttributes().getLength() == 0) {
			if (showXMLCharacters) {
				styledString.append(">", Style_CYAN);
			}
		}
		return styledString;
	}

	/**
	 * Renders <?target data?>, with the target in blue and the data in black.
	 */
	private StyledString getTextPI(org.w3c.dom.Node node) {
		StyledString styledString;
		styledString = new StyledString();
		if (showXMLCharacters) {
			styledString.append("<?", Style_BLUE);
		}
		styledString.append(trimAlphaNumeric(node.getNodeName()), Style_BLUE);
		if (!StringTools.isEmpty(node.getNodeValue())) {
			styledString.append(" " + trimAlphaNumeric(node.getNodeValue()), Style_BLACK);
		}

		if (showXMLCharacters) {
			styledString.append("?>", Style_BLUE);
		}
		return styledString;
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof org.w3c.dom.Node) {
			org.w3c.dom.Node node = (org.w3c.dom.Node) element;
			// show value as tooltip if there is a single child
			if (node.getChildNodes().getLength() == 1) {
				return node.getTextContent();
			}
		}
		return super.getToolTipText(element);
	}

	public void setShowXMLCharacters(boolean showXML) {
		showXMLCharacters = showXML;
	}

	/**
	 * trim the string and replace newlines
	 * 
	 * @param string
	 *            Input String, may be null
	 * @return Cleaned string, empty for null
	 */
	private String trimAlphaNumeric(String string) {
		// Example: " a\nb " becomes "a/nb". Only LF is replaced, so a CR inside the text stays as
		// it is.
		return string != null ? string.trim().replaceAll("\n", "/n") : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The plain text and the style ranges come from the same StyledString, so their offsets line
	 * up. super.update runs afterwards.
	 */
	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();

		StyledString styledString = getText(element);

		if (styledString != null) {
			cell.setText(styledString.toString());
			cell.setStyleRanges(styledString.getStyleRanges());
		} else {
			cell.setText("");
			cell.setStyleRanges(null);
		}
		super.update(cell);

	}

}
