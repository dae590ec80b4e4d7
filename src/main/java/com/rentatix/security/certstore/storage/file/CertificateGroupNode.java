/*
 * A named container in the certificate group tree that also serves as the node factory, creating
 * nested groups, leaf certificate nodes and the group's UI control.
 */
package com.rentatix.security.certstore.storage.file;

import com.rentatix.security.certstore.CertificateGroupControl;
import com.rentatix.security.certstore.ICertificateControl;
import com.rentatix.security.certstore.ICertificateNodeFactory;
import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.IX509CertificateNode;
import com.rentatix.security.certstore.MutableCertificateContainerNode;

import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;

public class CertificateGroupNode extends MutableCertificateContainerNode implements ICertificateNodeFactory {

	@Override
	public ICertificateControl createControl(Composite parent, IShellProvider shellProvider) {
		return new CertificateGroupControl(parent, this);
	}

	@Override
	public IMutableCertificateContainerNode createContainerNode() {
		return new CertificateGroupNode();
	}

	@Override
	public IX509CertificateNode createEntryNode(IVirtualKeyStoreEntry entry) {
		// Only the alias is copied and no key store holder is set, so the new node resolves its
		// entry in the global environment's key store until a holder is assigned.
		CertificateNode node = new CertificateNode();
		node.setAlias(entry.getAlias());
		return node;
	}
}
