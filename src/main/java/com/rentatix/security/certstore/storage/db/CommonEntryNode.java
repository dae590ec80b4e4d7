/*
 * Base for tree nodes backed by a persisted CLItem of type T and a key store entry of type V that
 * subclasses supply. The static create picks the node class from the item's runtime type and is
 * how folder and entry nodes are rebuilt from stored items. Names are read in a database action
 * and written in a transaction; dispose runs basicDispose in a transaction, merging the entry into
 * the current EntityManager before it disposes the key store entry and deletes the row. Identity
 * follows the item id, while certificate data and adapters come from the key store entry.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.CertificateControl;
import com.rentatix.security.certstore.CertificateNodeBase;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateControl;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.jpa.common.JPARealm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.db.DBKeyStoreEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

public abstract class CommonEntryNode<T extends CLItem, V extends DBKeyStoreEntry>
		extends CertificateNodeBase implements IX509CertificateNode,
		ICLItemNode, IAdapterSupport {
	
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Returns null for a null item or any other CLItem type; getParent relies on this, so a root
	 * item without a parent yields a null parent node.
	 */
	public static ICertificateNode create(CLItem item) {
		if (item instanceof CLFolder) {
			return new CertificateFolderNode((CLFolder) item);
		} else if (item instanceof CLCertificate) {
			return new CertificateEntryNode((CLCertificate) item);
		} else if (item instanceof CLKey) {
			return new KeyEntryNode((CLKey) item);
		}
		return null;
	}

	private T entry;

	protected CommonEntryNode(T entry) {
		this.entry = entry;

	}

	protected void basicDispose() {
		// super.dispose avoids this class's dispose, which would open another transaction;
		// updateEntry runs next so the delete acts on the merged instance.
		super.dispose();
		updateEntry();
		getKeyStoreEntry().dispose();
		getEntry().delete();
	}

	public ICertificateControl createControl(Composite parent,
			IShellProvider shellProvider) {
		return new CertificateControl(parent, this, shellProvider);
	}

	@Override
	public void dispose() {
		CertificateDBEnvironment.get().getCertificateDB().performTransaction(new IFunctor<Object>() {

			@Override
			public Object perform(IFunctorCall call) {
				basicDispose();
				return null;
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		// Matching on the exact runtime class keeps nodes of different subclasses apart even when
		// their item ids are equal.
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		CommonEntryNode otherFolder = (CommonEntryNode) obj;
		if (getEntry() == null) {
			return otherFolder.getEntry() == null;
		}
		return (getEntry() == otherFolder.getEntry()
				|| getEntry().getId() == otherFolder.getEntry().getId());
	}

	public <T> T getAdapter(Class<T> clazz) {
		// The adapter is looked up on the key store entry rather than on this node.
		T result = AdapterTools.getAdapter(getKeyStoreEntry(),
				clazz, null);

		return result;
	}

	public IX509Certificate getCertificate() {
		try {
			// Read failures are logged at WARN and turned into null, so callers must handle a null
			// certificate.
			return getKeyStoreEntry().getCertificate();
		} catch (GeneralSecurityException | IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the entry
	 */
	public T getEntry() {
		return entry;
	}

	protected ExtendedKeyUsage getExtendedKeyUsage(IX509PublicKeyCertificate cert) {
		try {
			ASN1Primitive asn1Primitive = CertificateTools
					.getExtensionValue(cert, "2.5.29.37");
			// Null is returned both when the extension is absent and when reading it throws
			// IOException.
			if (asn1Primitive == null) {
				return null;
			}
			return ExtendedKeyUsage.getInstance(asn1Primitive);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getId() {
		// Appends the item id in brackets: a base id of "node" and item id 7 give "node [7]".
		return super.getId() + " [" + getEntry().getId() + "]";
	}

	@Override
	public T getItem() {
		return getEntry();
	}

	protected abstract V getKeyStoreEntry();

	@Override
	public String getName() {
		return CertificateDBEnvironment.get().getCertificateDB().performAction(new IFunctor<String>() {

			@Override
			public String perform(IFunctorCall arg0) throws FunctorException {
				return getEntry().getName();
			}
		});

	}

	@Override
	public ICertificateContainerNode getParent() {
		ICertificateContainerNode parent = super.getParent();
		if (parent == null) {
			// Falls back to a node built from the stored parent when none was set in memory; each
			// such call creates a new node.
			parent = (ICertificateContainerNode) create(getEntry().getParent());
		}
		return parent;
	}

	@Override
	public int hashCode() {
		return getEntry().getId();
	}

	@Override
	public void setName(final String name) {
		CertificateDBEnvironment.get().getCertificateDB().performTransaction(new IFunctor<Object>() {

			@Override
			public Object perform(IFunctorCall arg0) {
				getEntry().setName(name);
				getEntry().save();
				return null;
			}
		});

	}

	protected IX509Certificate testCertificate() {
		if (getCertificate() == null) {
			return null;
		}
		return getCertificate();
	}

	protected T updateEntry() {
		// Only a persistent entry is merged; merge's managed copy replaces the field, so later
		// getEntry calls return it.
		if (entry.isPersistent()) {
			return entry = JPARealm
					.getRealm()
					.getEntityManager()
					.merge(getEntry());
		}
		return getEntry();
	}
}
