/*
 * Creates the node objects for a Digester-driven parse of a certificate group library, choosing
 * the node type from the current XML element name.
 */
package com.rentatix.security.certstore.storage.file;

import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.tools.valueholder.IValueHolder;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class CertificateGroupLibraryDigesterObjectFactory extends AbstractObjectCreationFactory {

	private IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder;

	@Override
	public Object createObject(Attributes attributes) throws Exception {
		// A groups element yields the unnamed root, a group element yields a named container and a
		// cert element yields a named leaf; any other element gets null.
		String currentElementName = digester.getCurrentElementName();
                if (currentElementName.equals("groups")) {
                        return new CertificateGroupNode();
                }
		else if (currentElementName.equals("group")) {
			String name = attributes.getValue("name");

			CertificateGroupNode group = new CertificateGroupNode();
			group.setName(name);

			return group;
		}
		else if (currentElementName.equals("cert")) {
			String name = attributes.getValue("name");

			CertificateNode certificateNode = new CertificateNode();
			certificateNode.setName(name);
			// Each cert node receives the holder that is current at creation time, so its entry
			// lookups go to that key store. With a null holder the node falls back to the global
			// environment's store.
			certificateNode.setVirtualKeyStoreHolder(getVirtualKeyStoreHolder());

			return certificateNode;
		}

		return null;
	}

	public IValueHolder<IVirtualKeyStore> getVirtualKeyStoreHolder() {
		return virtualKeyStoreHolder;
	}

	public void setVirtualKeyStoreHolder(
			IValueHolder<IVirtualKeyStore> virtualKeyStoreHolder) {
		this.virtualKeyStoreHolder = virtualKeyStoreHolder;
	}

}
