/*
 * Swing panel pairing a card tree with a detail area. setCardConnection stores the connection,
 * replaces the tree model with a fresh root and clears the detail area; selecting a node shows
 * that node's panel or, lacking one, its text. The root's children are built from fixed panels, an
 * optional PKCS#15 node and the registered factories, on the first isLeaf call.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CiCardInfo;
import de.obvara.security.smartcard.model.ICardProduct;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The card explorer: a tree of the aspects of the card on the active connection (card info,
 * ATR, files, PKCS#15 structure, scripts, cardlets and nodes of registered factories) and the
 * detail panel of the selected node.
 */
public class CardExplorer extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTree tree = new JTree(new DefaultTreeModel(null));

	private final JPanel detail = new JPanel(new BorderLayout());

	private ICardConnection cardConnection;

	public CardExplorer() {
		super(new BorderLayout());
		// Reacts to each selection change with the new lead path, which is null when the selection
		// is cleared.
		tree.addTreeSelectionListener(e -> onSelection(e.getNewLeadSelectionPath()));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), detail);
		split.setDividerLocation(220);
		add(split, BorderLayout.CENTER);
	}

	/**
	 * The root node for <code>connection</code>.
	 */
	protected CardExplorerNode createRoot(ICardConnection connection) {
		CardExplorerNode root = new CardExplorerNode(this, connection) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void basicCreateChildren() {
				add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new CardInfoPanel()));
				add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new ISO7816AtrPanel()));
				add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new CardFilePanel()));
				ICardProduct product = getCardProduct();
				// The CIA node appears only when the product is known, its card info is a
				// CiCardInfo and that info has a PKCS#15 structure, whose application path the
				// node starts from.
				if (product != null && product.getCardInfo() instanceof CiCardInfo
						&& ((CiCardInfo) product.getCardInfo()).getPkcs15Structure() != null) {
					CardFileSelector path = ((CiCardInfo) product.getCardInfo()).getPkcs15Structure()
							.getApplicationPath();
					add(new ISO7816CiaNode(getExplorer(), getCardConnection(), path));
				}
				for (CardExplorerNodeFactory factory : getFactories()) {
					CardExplorerNode node = factory.createCardExplorerNode(getExplorer(), getCardConnection());
					if (node != null) {
						add(node);
					}
				}
				add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new CardScriptPanel()));
				add(new CardExplorerPanelNode(getExplorer(), getCardConnection(), new CardletPanel()));
			}
		};
		// The label is the connection's string form, or a fixed text when there is no connection.
		root.setLabel(connection == null ? "no card" : String.valueOf(connection)); //$NON-NLS-1$
		return root;
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	protected void onSelection(TreePath path) {
		// Old content is removed first, so the area holds one component at a time.
		detail.removeAll();
		Object node = path == null ? null : path.getLastPathComponent();
		CardDetailPanel panel = node instanceof CardExplorerNode ? ((CardExplorerNode) node).getPanel() : null;
		if (panel != null) {
			detail.add(panel, BorderLayout.CENTER);
			// Called after adding, so the panel refreshes on each selection.
			panel.eventShow();
		} else {
			detail.add(new JLabel(node == null ? "" : node.toString()), BorderLayout.NORTH); //$NON-NLS-1$
		}
		detail.revalidate();
		detail.repaint();
	}

	/**
	 * Shows the card on <code>cardConnection</code> (<code>null</code>: no card).
	 */
	public void setCardConnection(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
		tree.setModel(new DefaultTreeModel(createRoot(cardConnection)));
		// Clears the detail area, as the old selection belonged to the replaced model.
		onSelection(null);
	}
}
