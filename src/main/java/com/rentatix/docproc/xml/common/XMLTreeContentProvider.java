/*
 * Turns a W3C DOM tree into the child arrays a JFace tree viewer asks for. A node's children are
 * its attributes first, then its non-text child nodes in document order, with comments dropped
 * when showComments is off. An element also gets a trailing StyledString that renders its closing
 * tag. The flags are read on every getChildren call, so a change only shows on later calls.
 * Trailers are leaves for hasChildren, but getParent rejects them because they are not DOM nodes.
 */
package com.rentatix.docproc.xml.common;

import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;

public class XMLTreeContentProvider implements ITreeContentProvider {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	private boolean showComments = true;
	private boolean showClosingTags = true;
	private boolean showXMLCharacters = true;

	@Override
	public void dispose() {
		// eat all
	}

	/**
	 * Throws AssertionError with a localized message naming the element and its class; a null
	 * element gets a NullPointerException from getClass() instead.
	 */
	private void fail(Object element) {
		String message = Msg.getString("XMLTreeContentProvider.AssertionError", new Object[] { element, //$NON-NLS-1$
				element.getClass().getName() });
		throw new AssertionError(message);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof org.w3c.dom.Node)) {
			fail(parentElement);
		}
		org.w3c.dom.Node parentNode = (org.w3c.dom.Node) parentElement;
		List<Object> newChildren = new ArrayList<Object>();

		// The DOM returns a non-null attribute map only for elements, so other node types
		// contribute no attribute rows.
		if (parentNode.getAttributes() != null) {
			for (int i = 0; i < parentNode.getAttributes().getLength(); i++) {
				newChildren.add(parentNode.getAttributes().item(i));
			}
		}

		org.w3c.dom.Node child;
		child = parentNode.getFirstChild();
		// Text nodes are always skipped, including whitespace between tags. Comments depend on
		// showComments, and every other node type (elements, CDATA, PIs) is kept.
		while (child != null) {

			if (child.getNodeType() == org.w3c.dom.Node.COMMENT_NODE) {
				if (showComments) {
					newChildren.add(child);
				}
			} else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
				// skip
			} else {
				newChildren.add(child);
			}
			child = child.getNextSibling();
		}

		// Example: for <a x="1"><b/></a> the children of a are [x, b, "</a>"]. With
		// showXMLCharacters off the trailer is just "a" in cyan.
		if (parentNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
				&& showClosingTags) {
			StyledString trailer = new StyledString();
			if (showXMLCharacters) {
				trailer.append("</", Style_CYAN); //$NON-NLS-1$
			}
			trailer.append(parentNode.getNodeName(), Style_CYAN);
			if (showXMLCharacters) {
				trailer.append(">", Style_CYAN); //$NON-NLS-1$
			}

			newChildren.add(trailer);
		}

		return newChildren.toArray();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is the DOM Document, so the top level is the document's children; a Document
		// is not an element and has no attributes, so it gets no trailer.
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (!(element instanceof org.w3c.dom.Node)) {
			fail(element);
		}
		org.w3c.dom.Node node = (org.w3c.dom.Node) element;
		return node.getParentNode();
	}

	@Override
	public boolean hasChildren(Object element) {
		// StyledString trailers are accepted here as leaves. Anything that is neither a trailer
		// nor a node fails.
		if (!(element instanceof org.w3c.dom.Node)
				&& !(element instanceof StyledString)) {
			fail(element);
		}
		if (element instanceof StyledString) {
			return false;
		}
		org.w3c.dom.Node node = (org.w3c.dom.Node) element;
		// Counts every child node, text included, plus attributes. An element whose only child is
		// text therefore reports children, but getChildren still yields its closing-tag trailer.
		return (node.getChildNodes().getLength() > 0)
				|| (node.getAttributes() != null && node.getAttributes()
						.getLength() > 0);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// eat all
	}

	/**
	 * The setters only store flags; the viewer calls them right after construction, before the
	 * tree is given input.
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	public void setShowXMLCharacters(boolean showXML) {
		showXMLCharacters = showXML;
	}
}
