/*
 * Turns a DOM node into the rows a JFace TreeViewer shows: the node's attributes come first, then
 * its child nodes, then, if closing tags are on, a StyledString standing for the closing tag.
 * Comments are listed only when showComments is set, and text nodes whose value
 * StringTools.isEmpty reports as empty are dropped. The viewer input is expanded the same way
 * through getElements. The closing-tag StyledString rows are leaves for hasChildren and carry
 * their own styling, which the label provider passes through unchanged.
 */
package de.obvara.swt.viewer.xml;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.w3c.dom.Node;

/**
 * Content Provider for {@link org.w3c.dom.Document} nodes.
 */
public class XMLTreeContentProvider implements ITreeContentProvider {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parent) {
		// Anything but a DOM node is rejected with an IllegalArgumentException.
		if (!(parent instanceof Node)) {
			throw new IllegalArgumentException();
		}
		Node node = (Node) parent;
		List<Object> children = new ArrayList<Object>();
		// add attributes to imitate tree node
		if (node.getAttributes() != null) {
			// Attributes become their own rows ahead of the content, e.g. an element item with
			// attribute id gives the id row first.
			for (int i = 0; i < node.getAttributes().getLength(); i++) {
				children.add(node.getAttributes().item(i));
			}
		}
		// The child loop is skipped for attribute nodes, so their DOM text children are not
		// listed; the value shows in the attribute's own label instead.
		if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
			Node childNode = node.getFirstChild();
			while (childNode != null) {
				if (childNode.getNodeType() == Node.COMMENT_NODE) {
					if (isShowComments()) {
						children.add(childNode);
					}
				} else if (childNode.getNodeType() == Node.TEXT_NODE) {
					if (!StringTools.isEmpty(childNode.getNodeValue())) {
						children.add(childNode);
					}
				} else {
					children.add(childNode);
				}
				childNode = childNode.getNextSibling();
			}
			// With XML characters on, the closing row for element item reads </item>, without them
			// just item; it is also added for a document input, since only attribute nodes are
			// excluded.
			if (this.isShowClosingTags()) {
				StyledString newTextElement = new StyledString();
				if (this.isShowXMLCharacters()) {
					newTextElement.append("</", XMLTreeContentProvider.Style_CYAN);
				}
				newTextElement.append(node.getNodeName(), XMLTreeContentProvider.Style_CYAN);
				if (this.showXMLCharacters) {
					newTextElement.append(">", XMLTreeContentProvider.Style_CYAN);
				}
				children.add(newTextElement);
			}
		}
		return children.toArray();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#getElements(Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// just return the children
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (!(element instanceof Node)) {
			throw new IllegalArgumentException();
		}
		// Per DOM, getParentNode is null for attribute nodes, so attribute rows report no parent.
		return ((Node) element).getParentNode();
	}

	@Override
	public boolean hasChildren(Object element) {
		// A node counts as having children if it has any DOM child nodes or any attributes,
		// whether or not getChildren would list them.
		if ((!(element instanceof Node)) && (!(element instanceof StyledString))) {
			throw new IllegalArgumentException();
		}
		if (element instanceof StyledString) {
			return false;
		}
		return (((org.w3c.dom.Node) element).getChildNodes().getLength() > 0)
				|| ((((Node) element).getAttributes() != null) && (((Node) element).getAttributes().getLength() > 0));
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * @return Returns the showClosingTags.
	 */
	public boolean isShowClosingTags() {
		return showClosingTags;
	}

	/**
	 * @return Returns the showComments.
	 */
	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * @return Returns the showXMLCharacters.
	 */
	public boolean isShowXMLCharacters() {
		return showXMLCharacters;
	}

	/**
	 * @param showClosingTags
	 *          The showClosingTags to set.
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	/**
	 * @param showComments
	 *          The showComments to set.
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	/**
	 * @param showXMLCharacters
	 *          The showXMLCharacters to set.
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

	/**
	 * Holds only a color constant, so one static styler is shared by every closing-tag row.
	 */
	private static final StyledString.Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	/**
	 * Show closing tags?
	 */
	private boolean showClosingTags = false;

	/**
	 * Show comments?
	 */
	private boolean showComments = false;

	/**
	 * Show XML characters (&lt;,&gt;)?
	 */
	private boolean showXMLCharacters = false;

}
