/*
 * Looks up the root CLFolder by a null parent and a fixed name inside one transaction, saves a new
 * folder under that name when the query finds none, and wraps the result in a
 * CertificateFolderNode; getResultType reports the container interface as this factory's result
 * type.
 */
package com.rentatix.security.certstore.storage.db;

import com.rentatix.security.certstore.IMutableCertificateContainerNode;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the root folder node of the certificate library, creating the root
 * folder in the database if it does not exist yet.
 */
public class CustomLibraryFactory extends
		CommonInstantiatingFactory<IMutableCertificateContainerNode> {

	private static final String ROOT_FOLDER_NAME = "Certificate Library Root";

	@Override
	protected IMutableCertificateContainerNode basicCreateInstance(
			final IArgs args) throws ObjectCreationException {

		return (IMutableCertificateContainerNode) CertificateDBEnvironment
				.get()
				.getCertificateDB()
				.performTransaction(
						new IFunctor<CertificateFolderNode>() {

							@Override
							public CertificateFolderNode perform(
									IFunctorCall arg0) throws FunctorException {
								CLFolder rootFolder;
								Map<String, Object> params = new HashMap<String, Object>();
								// Matching on a null parent as well as the name keeps a same-named
								// folder nested elsewhere from being taken as the root.
								params.put("parent", null);
								params.put("name", ROOT_FOLDER_NAME);
								rootFolder = (CLFolder) CLItem.META.querySingle(params);
								if (rootFolder == null) {
									rootFolder = new CLFolder();
									rootFolder.setName(ROOT_FOLDER_NAME);
									// The new root is saved with no parent and this name, which
									// the lookup above matches on later calls.
									rootFolder.save();
								}
								return new CertificateFolderNode(rootFolder);
							}

						});

	}

	public Class getResultType() {
		return IMutableCertificateContainerNode.class;
	}

}
