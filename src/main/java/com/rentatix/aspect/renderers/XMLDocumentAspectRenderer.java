/*
 * Shows a W3C DOM node as a tree whose children are a node's attributes followed by its child
 * nodes, with attributes as leaves. The constructor supplies the content and label providers that
 * TreeAspectRenderer installs in createComponent. Double-clicking a node, or choosing the popup
 * menu's open item, takes the selected node's value and passes it to openText, which wraps it in a
 * document and hands it to a viewer functor. Under DOM, elements have a null node value, so only
 * nodes such as attributes, text and comments can be opened.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLDocumentAspectRenderer extends TreeAspectRenderer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public XMLDocumentAspectRenderer() {
		super();
		this.viewContentProvider = new ITreeContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				// An element that is not a Node aborts with an AssertionError naming the value and
				// its class.
				if (!(parentElement instanceof Node)) {
					throw new AssertionError("can't handle " + parentElement
							+ "#" + parentElement.getClass().getName());
				}
				Node node = (Node) parentElement;
				// Attributes are leaves here even though DOM gives them text children; hasChildren
				// applies the same rule so the expand arrow matches.
				if (node instanceof Attr) {
					return new Object[0];
				}
				List<Object> children = new ArrayList<Object>();
				// Attributes come first, in NamedNodeMap order, then child nodes in document
				// order; for example, <a id="1">x</a> yields the id attribute, then the text node
				// x.
				NamedNodeMap attrMap = node.getAttributes();
				if (attrMap != null) {
					for (int i = 0; i < attrMap.getLength(); i++) {
						children.add(attrMap.item(i));
					}
				}
				Node child = node.getFirstChild();
				while (child != null) {
					children.add(child);
					child = child.getNextSibling();
				}
				return children.toArray();
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input node itself is not shown; its attributes and children form the top
				// level, so a Document input shows its root element at the top.
				return getChildren(inputElement);
			}

			@Override
			public Object getParent(Object element) {
				if (!(element instanceof Node)) {
					throw new AssertionError("can't handle " + element + "#"
							+ element.getClass().getName());
				}
				Node node = (Node) element;
				return node.getParentNode();
			}

			@Override
			public boolean hasChildren(Object element) {
				if (!(element instanceof Node)) {
					throw new AssertionError("can't handle " + element + "#"
							+ element.getClass().getName());
				}
				Node node = (Node) element;
				if (node instanceof Attr) {
					return false;
				}
				return node.hasChildNodes()
						|| ((node.getAttributes() != null) && (node
								.getAttributes().getLength() > 0));
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		};

		this.viewLabelProvider = new LabelProvider() {

			@Override
			public Image getImage(Object element) {
				// Attributes get a green ball icon and every other node type a blue square, both
				// loaded for the tree's display.
				if (((Node) element).getNodeType() == Node.ATTRIBUTE_NODE) {
					return SWTTools.getImage("icons/bullet_ball_green.ico", //$NON-NLS-1$
							XMLDocumentAspectRenderer.class,
							XMLDocumentAspectRenderer.class.getClassLoader(),
							EnumIconSize.SMALL, tree.getDisplay(), true);
				}
				return SWTTools.getImage("icons/bullet_square_blue.ico", //$NON-NLS-1$
						XMLDocumentAspectRenderer.class,
						XMLDocumentAspectRenderer.class.getClassLoader(),
						EnumIconSize.SMALL, tree.getDisplay(), true);
			}

			@Override
			public String getText(Object element) {
				Node node = (Node) element;
				String name = node.getNodeName();
				String value = node.getTextContent();
				// Text content is trimmed on both sides and appended only when it is non-empty and
				// on one line; for example, <b> hi </b> shows "b : hi", while content spanning
				// lines shows only "b".
				value = StringTools.trimLeft(value);
				value = StringTools.trimRight(value);
				if (!(StringTools.isEmpty(value) || value.contains("\r") || value //$NON-NLS-1$
						.contains("\n"))) { //$NON-NLS-1$
					name += " : " + value; //$NON-NLS-1$
				}
				return name;
			}
		};
	}

	@Override
	public void createComponent(IComponent parentComponent) {
		super.createComponent(parentComponent);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Object selection = getSelection();
				if (selection == null) {
					return;
				}
				// getNodeValue is null for elements and documents, so double-clicking those does
				// nothing.
				String value = ((Node) selection).getNodeValue();
				if (StringTools.isEmpty(value)) {
					return;
				}
				openText(value);
			}
		});
	}

	@Override
	public void customizeMenu(Menu menu) {
		Object selection = getSelection();
		if (selection == null) {
			return;
		}
		// The value is read when the menu is built and captured by the action, so the item opens
		// that text even if the selection changes before the item is chosen.
		final String value = ((Node) selection).getNodeValue();
		if (StringTools.isEmpty(value)) {
			return;
		}
		SWTStageTools.createMenuItem(menu, new Action() {
			@Override
			public String getLabel() {
				return Msg.getString("XMLDocumentAspectRenderer.action.open.label");
			}

			@Override
			public Object perform(IFunctorCall call) throws FunctorException {
				openText(value);
				return null;
			}
		});
	}

	/**
	 * Returns the first selected element, or null when the selection is empty.
	 */
	protected Object getSelection() {
		return ((IStructuredSelection) treeViewer.getSelection())
				.getFirstElement();
	}

	protected void openText(String value) {
		// The string is wrapped in a locator with the name Text and extension txt, turned into a
		// document, and passed under the key document to the functor named below.
		StringLocator locator = new StringLocator(value, "Text", "txt");
		IDocument document = null;
		try {
			document = DocumentTools.createFromLocator(locator, Args.create());
			Args args = Args.create();
			args.put("document", document);
			FunctorTools.perform("com.rentatix.trusted.viewer.TrustedViewerFactory", args);
		} catch (Exception e1) {
			// ignore
		} finally {
			// Any failure is swallowed; the finally block releases the document whenever it was
			// created, whether the functor call returned or failed.
			if (document != null){
				document.release(null);
			}
		}
	}

}
