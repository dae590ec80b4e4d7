/*
 * Presents a persisted CLFolder as a mutable container node in the certificate tree, keeping the
 * order of children in each child CLItem's index. Reads run through performAction and the public
 * database changes through performTransaction on the shared certificate JPADB, so a shift of
 * sibling indices and the save of the moved item commit together. addChild and removeChild keep a
 * folder's child indices contiguous by shifting the following siblings, and sort rewrites them as
 * 0..n-1. Child nodes are built by CommonEntryNode.create with this folder as their in-memory
 * parent, while the factory methods make detached nodes that setName saves and addChild places.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.CommonCertificateContainerNode;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.ICertificateNodeFactory;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.db.JPADB;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CertificateFolderNode extends CommonCertificateContainerNode
		implements IMutableCertificateContainerNode, ICertificateNodeFactory,
		ICLItemNode {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The persistent folder row behind this node; name, children, id and parent are all read
	 * through it.
	 */
	private CLFolder folder;

	/**
	 * Looked up by this class's name in createMonitor and attached only around the transaction in
	 * addChild.
	 */
	private IMonitor monitor;

	/**
	 * Create a {@code CertificateFolderNode} beginning from the model
	 * {@link CLFolder} object
	 * 
	 * @param folder
	 *            The {@link CLFolder} object that handle the CRUD operation
	 *            with the DB
	 */
	public CertificateFolderNode(CLFolder folder) {
		super();
		this.folder = folder;
		createMonitor();

	}

	/**
	 * Adds a child to end of this folder.
	 * 
	 * @param node
	 */
	@Override
	public void addChild(final ICertificateNode node) {
		// An index of -1 selects the append branch, which places the item after the current last
		// child.
		addChild(node, -1);
	}

	public void addChild(final ICertificateNode node, final int index) {
		Log.log(Level.TRACE, "Adding certificate node '"+node.getName()+"'");

		// Attach happens before the transaction, and the finally detaches even when the
		// transaction throws.
		monitor.attach();
		try {
			getCertificateDB().performTransaction(
					new IFunctor<Object>() {

						@Override
						public Object perform(IFunctorCall call) {
							// The cast requires a node built on a CLItem, such as the nodes
							// CommonEntryNode.create returns.
							CLItem item = ((ICLItemNode) node).getItem();

							CLFolder folder = getFolder();
							// Example: with children at 0..3, inserting at 2 moves the children at
							// 2 and 3 to 3 and 4, and the new item takes 2.
							if (index > -1) {
								// Shift the following children one position up
								for (CLItem child : (List<CLItem>) CLItem.META
										.selectChildren(folder, index)) {
									child.setIndex(child.getIndex() + 1);
									child.save();
								}
								item.setIndex(index);
							} else {
								// Appending uses the current child count, so with three children
								// at 0..2 the new item gets index 3.
								item.setIndex(CLItem.META.countChildren(folder));
							}
							// Parent and index are saved together, which is how a node from
							// createEntryNode or createContainerNode enters the tree.
							item.setParent(folder);
							item.save();
							return null;
						}
					});
		} finally {
			monitor.detach();
		}
	}

	protected void basicDispose() {
		// super.dispose is called because this class's dispose would open another transaction
		// around this call.
		super.dispose();
		getFolder().delete();
	}

	protected List<CLItem> basicGetChildItems() {
		return getCertificateDB().performAction(
				new IFunctor<List<CLItem>>() {

					@Override
					public List<CLItem> perform(IFunctorCall arg0)
							throws FunctorException {
						return CLItem.META.selectChildren(getFolder());
					}
				});

	}

	protected List<ICertificateNode> basicGetChildren() {
		List<CLItem> list = basicGetChildItems();
		return ListTools
				.toList(new ConversionIterator<CLItem, ICertificateNode>(
						list.iterator()) {

					protected ICertificateNode createTargetObject(
							CLItem childItem) {
						ICertificateNode childNode = CommonEntryNode
								.create(childItem);
						// Setting the parent in memory lets the child's getParent return this node
						// instead of rebuilding one from the database.
						childNode.setParent(CertificateFolderNode.this);
						return childNode;
					}
				});

	}

	/**
	 * The new folder is saved by the setName that follows (its name is not null), with no parent
	 * and no index; it joins a tree only through a later addChild.
	 */
	@Override
	public IMutableCertificateContainerNode createContainerNode() {
		return (IMutableCertificateContainerNode) getCertificateDB()
				.performTransaction(
						new IFunctor<IMutableCertificateContainerNode>() {

							@Override
							public IMutableCertificateContainerNode perform(
									IFunctorCall arg0) throws FunctorException {
								// create maps a CLFolder to a CertificateFolderNode, which
								// satisfies the cast below.
								CLFolder folder = new CLFolder();
								return (IMutableCertificateContainerNode) CommonEntryNode
										.create(folder);
							}
						});
	}

	/**
	 * The new item is saved by the setName that follows. Only ID entries and DB certificate
	 * entries are supported; anything else throws
	 * IllegalArgumentException, which ends the transaction. An IVirtualKeyStoreIDEntry that is not
	 * a DBKeyStoreIDEntry fails the cast.
	 */
	@Override
	public IX509CertificateNode createEntryNode(
			final IVirtualKeyStoreEntry entry) {
		return (IX509CertificateNode) getCertificateDB().performTransaction(
				new IFunctor<IX509CertificateNode>() {

					@SuppressWarnings("unchecked")
					@Override
					public IX509CertificateNode perform(IFunctorCall arg0)
							throws FunctorException {
						if (entry instanceof IVirtualKeyStoreIDEntry) {
							DBKeyStoreIDEntry idEntry = (DBKeyStoreIDEntry) entry;
							CLKey key = new CLKey();
							key.setKeyRef(idEntry.getKeyRef());
							return (IX509CertificateNode) CommonEntryNode
									.create(key);
						}
						if (entry instanceof DBKeyStoreCertificateEntry) {
							DBKeyStoreCertificateEntry certEntry = (DBKeyStoreCertificateEntry) entry;
							CLCertificate certificate = new CLCertificate();
							certificate.setCertificate(certEntry
									.getDBCertificate());
							return (IX509CertificateNode) CommonEntryNode
									.create(certificate);
						}
						throw new IllegalArgumentException(
								"entry type not supported");
					}
				});
	}

	protected void createMonitor() {
		monitor = MonitorTools.getMonitor(CertificateFolderNode.class.getName());
	}

	@Override
	public void dispose() {
		// basicDispose runs inside this transaction, so the folder's delete commits or fails as
		// one unit.
		getCertificateDB().performTransaction(new IFunctor<Object>() {

			@Override
			public Object perform(IFunctorCall call) {
				basicDispose();
				return null;
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateFolderNode)) {
			return false;
		}
		CertificateFolderNode otherFolder = (CertificateFolderNode) obj;
		// Equal when both wrap the same folder instance or folders with the same id; hashCode uses
		// that id too.
		return (getFolder() == otherFolder.getFolder()
				|| getFolder().getId() == otherFolder.getFolder().getId());
	}

	protected JPADB getCertificateDB() {
		return CertificateDBEnvironment.get().getCertificateDB();
	}

	/**
	 * @return the folder
	 */
	public CLFolder getFolder() {
		return folder;
	}

	public int getIndex(final ICertificateNode child) {
		// The position is the child's stored item index; the cast requires an ICLItemNode child.
		return ((ICLItemNode) child).getItem().getIndex();
	}

	@Override
	public CLFolder getItem() {
		return getFolder();
	}

	@Override
	public String getName() {
		return getCertificateDB().performAction(new IFunctor<String>() {

			@Override
			public String perform(IFunctorCall arg0) throws FunctorException {
				return getFolder().getName();
			}
		});
	}

	@Override
	public ICertificateContainerNode getParent() {
		ICertificateContainerNode parent = super.getParent();
		if (parent == null) {
			// With no in-memory parent, a node is built from the stored parent; for the root this
			// gives null, because create returns null for a null item.
			parent = (ICertificateContainerNode) CommonEntryNode
					.create(getFolder().getParent());
		}
		return parent;
	}

	@Override
	public int hashCode() {
		return getFolder().getId();
	}

	public void removeChild(final ICertificateNode child) {
		// Modify CLItem index
		getCertificateDB().performTransaction(new IFunctor<Object>() {

			@Override
			public Object perform(IFunctorCall arg0) throws FunctorException {
				// Example: removing the child at 1 of 0..3 moves those at 2 and 3 to 1 and 2; the
				// removed item is left with parent null and index -1.
				CLItem childItem = ((ICLItemNode) child).getItem();
				for (CLItem item : (List<CLItem>) CLItem.META
						.selectChildren(getFolder(), childItem.getIndex() + 1)) {
					item.setIndex(item.getIndex() - 1);
					item.save();
				}
				childItem.setParent(null);
				childItem.setIndex(-1);
				childItem.save();
				return null;
			}
		});
	}

	/**
	 * @param folder
	 *            the folder to set
	 */
	public void setFolder(CLFolder folder) {
		this.folder = folder;
	}

	@Override
	public void setName(final String name) {
		getCertificateDB().performTransaction(new IFunctor<Object>() {

			@Override
			public Object perform(IFunctorCall arg0) {
				getFolder().setName(name);
				getFolder().save();
				return null;
			}
		});

	}

	public int size() {
		// The count is queried from the database, not taken from loaded children.
		return getCertificateDB().performAction(
				new IFunctor<Integer>() {

					@Override
					public Integer perform(IFunctorCall call) {
						return CLItem.META.countChildren(getFolder());
					}
				});
	}

	public void sort(final Comparator<ICertificateNode> comparator) {
		getCertificateDB().performTransaction(
				new IFunctor<Object>() {
					

					@Override
					public Object perform(IFunctorCall arg0)
							throws FunctorException {
						
						// Children are loaded and sorted in memory, then their indices are
						// rewritten as 0..n-1 in sorted order in the same transaction, so any
						// earlier gaps or repeated indices are replaced.
						List<ICertificateNode> children = basicGetChildren();
						Collections.sort(children,comparator);
						
							int index = 0;
							for (ICertificateNode child : children) {
								CLItem item = ((ICLItemNode) child).getItem();
								item.setIndex(index++);
								item.save();
							}
						
						return null;
					}
				});
	}

	protected CLFolder updateFolder() {
		// Only a persistent folder is merged; the managed copy returned by merge replaces the
		// field, so later getFolder calls return it.
		if (folder.isPersistent()) {
			return folder = JPARealm
					.getRealm()
					.getEntityManager()
					.merge(getFolder());
		}
		return getFolder();
	}

}
