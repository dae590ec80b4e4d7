/*
 * Presents the legacy store's group library as the single top-level certificate node, or no node
 * when the legacy environment has no library. The list is built on the first getCertificateNodes
 * call and cached. Because that method is synchronized, concurrent first callers build it once,
 * and later changes in the environment are not reflected.
 */
package com.rentatix.security.certstore.legacy;

import com.rentatix.security.certstore.CommonCertificateNodeProvider;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.storage.file.CertificateGroupNode;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

public class LegacyCertificateNodeProvider extends
		CommonCertificateNodeProvider {

	private static ILogger Log = PACKAGE.Log;

	private List<ICertificateNode> nodes;

	public LegacyCertificateNodeProvider() {
		super();
	}

	/**
	 * Create the list of certificate nodes provided by the legacy store.
	 * 
	 * @return A list with all nodes, never <code>null</code>.
	 */
	protected List<ICertificateNode> createNodes() {
		// The level check avoids building the trace message when tracing is off.
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", this.getClass().getSimpleName(),
					"createNodes");
		}
		List<ICertificateNode> rc = new ArrayList<ICertificateNode>();
		CertificateGroupNode groupLibrary = LegacyCertificateStoreEnvironment
				.get().getGroupLibrary();
		if (groupLibrary != null) {
			rc.add(groupLibrary);
		}
		return rc;
	}

	@Override
	public synchronized List<ICertificateNode> getCertificateNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", this.getClass().getSimpleName(),
					"getCertificateNodes");
		}
		// Caches the first result, so createNodes runs once per provider instance.
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

}
