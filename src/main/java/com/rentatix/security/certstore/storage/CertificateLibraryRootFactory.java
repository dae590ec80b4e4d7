package com.rentatix.security.certstore.storage;

import com.rentatix.security.certstore.IMutableCertificateContainerNode;
import com.rentatix.security.certstore.storage.db.CustomLibraryFactory;
import com.rentatix.security.certstore.storage.db.DBBasedVirtualKeyStoreEnvironment;
import com.rentatix.security.certstore.storage.file.FileBasedVirtualKeyStoreEnvironment;
import com.rentatix.security.certstore.storage.file.FileCertificateLibraryNode;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;

import java.io.File;

/**
 * Creates the root of the custom certificate library (tagged <code>customroot</code>) for the
 * active storage: the database folder tree when the certificate database serves the virtual
 * keystore, else the file based group tree in the profile's certificate store folder.
 */
public class CertificateLibraryRootFactory extends CommonInstantiatingFactory<IMutableCertificateContainerNode> {

	public static final String ID = CertificateLibraryRootFactory.class.getName();

	public CertificateLibraryRootFactory() {
		super();
		addTag(new Tag("customroot", "true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected IMutableCertificateContainerNode basicCreateInstance(IArgs args) throws ObjectCreationException {
		// The storage is chosen from the type of the virtual keystore environment at the time each
		// root is created.
		if (VirtualKeyStoreEnvironment.get() instanceof DBBasedVirtualKeyStoreEnvironment) {
			return new CustomLibraryFactory().createInstance(args);
		}
		// The file based root is loaded from the library file in the certificate store folder of
		// the file environment.
		return FileCertificateLibraryNode.load(new File(FileBasedVirtualKeyStoreEnvironment.CERTIFICATE_STORE_DIR,
				FileCertificateLibraryNode.LIBRARY_FILENAME));
	}

	@Override
	public Class getResultType() {
		return IMutableCertificateContainerNode.class;
	}
}
