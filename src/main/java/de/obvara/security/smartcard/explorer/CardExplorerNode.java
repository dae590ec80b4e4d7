package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the card explorer tree. Children are created when first needed
 * ({@link #basicCreateChildren()}); factories registered here add nodes for special cards.
 */
public class CardExplorerNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Copy-on-write, so factories can be registered or removed while another thread reads the
	 * list.
	 */
	private static final List<CardExplorerNodeFactory> FACTORIES = new CopyOnWriteArrayList<>();

	/**
	 * The registered factories.
	 */
	public static List<CardExplorerNodeFactory> getFactories() {
		// A copy, so callers cannot change the registry through it.
		return new ArrayList<>(FACTORIES);
	}

	public static void registerFactory(CardExplorerNodeFactory factory) {
		// A factory already present by equals() is ignored.
		if (!FACTORIES.contains(factory)) {
			FACTORIES.add(factory);
		}
	}

	public static void unregisterFactory(CardExplorerNodeFactory factory) {
		FACTORIES.remove(factory);
	}

	private final CardExplorer explorer;

	private final ICardConnection cardConnection;

	private String label;

	private boolean childrenCreated;

	public CardExplorerNode(CardExplorer explorer, ICardConnection cardConnection) {
		super();
		this.explorer = explorer;
		this.cardConnection = cardConnection;
	}

	/**
	 * Adds the children of this node; by default the nodes of the registered factories.
	 */
	protected void basicCreateChildren() {
		// subclasses add their children
	}

	/**
	 * Creates the children once.
	 */
	public void createChildren() {
		if (childrenCreated) {
			return;
		}
		// Set before building: a call made while building returns at once, and a failed build is
		// not retried.
		childrenCreated = true;
		basicCreateChildren();
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * The product of the card, or <code>null</code> when it is not known.
	 */
	public ICardProduct getCardProduct() {
		if (cardConnection == null) {
			return null;
		}
		try {
			return CardProductTools.getCardProduct(cardConnection);
		} catch (CardApplicationException e) {
			return null;
		}
	}

	public CardExplorer getExplorer() {
		return explorer;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The panel to show for this node, or <code>null</code>.
	 */
	public CardDetailPanel getPanel() {
		return null;
	}

	@Override
	public boolean isLeaf() {
		// JTree asks isLeaf before expanding, so children are built the first time the node is
		// shown; a node with no children then shows as a leaf.
		createChildren();
		return super.isLeaf();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// JTree shows this text; without a label the class name is used.
		return label == null ? getClass().getSimpleName() : label;
	}
}
