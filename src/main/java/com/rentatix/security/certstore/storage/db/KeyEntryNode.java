/*
 * Represents a key item as a node. Each time an entry is needed, it builds a new DBKeyStoreIDEntry
 * from the item's KeyRef. The icon name is chosen from the certificate check and the entry's trust
 * state.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.virtualkeystore.db.DBKeyStoreIDEntry;
import de.obvara.tools.yalf.api.ILogger;

public class KeyEntryNode extends CommonEntryNode<CLKey, DBKeyStoreIDEntry>{

	private static final ILogger Log = PACKAGE.Log;

	public KeyEntryNode(CLKey item) {
		super(item);
		
	}

	public String getIconName() {
		// The certificate check comes before the trust check, so a failing certificate always
		// shows the error icon.
		if (testCertificate() == null){
			return "icons/error"; //$NON-NLS-1$
		}
		if (getKeyStoreEntry().isTrusted()){
			return "icons/key_trusted"; //$NON-NLS-1$
		}
		return "icons/key"; //$NON-NLS-1$
	}

	@Override
	protected DBKeyStoreIDEntry getKeyStoreEntry() {
		// A new entry is created on every call, so the icon and the callers always work from a
		// fresh one built on the current KeyRef.
		DBKeyStoreIDEntry createdIdentity = new DBKeyStoreIDEntry(getEntry().getKeyRef());
		// Parented to the key store of the global environment.
		createdIdentity.setParent(VirtualKeyStoreEnvironment.get().getVirtualKeyStore());
		return createdIdentity;
	}

	@Override
	public int getType() {
		return 2;
	}
	
}
