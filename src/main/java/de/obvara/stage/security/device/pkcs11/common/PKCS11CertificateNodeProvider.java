/*
 * Supplies the certificate-store view with the PKCS#11 group node when the environment allows it
 * to be shown. getCertificateNodes checks that setting on every call, and on the first allowed
 * call builds and caches a one-element list holding the environment's shared group node.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.rentatix.security.certstore.CommonCertificateNodeProvider;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PKCS11CertificateNodeProvider extends CommonCertificateNodeProvider {

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Cached after the first allowed call and returned as the same list afterwards.
	 */
	private List<ICertificateNode> nodes;

	protected List<ICertificateNode> createNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass() //$NON-NLS-1$
					.getSimpleName(), "createNodes"); //$NON-NLS-1$
		}
		List<ICertificateNode> result = new ArrayList<ICertificateNode>();
		// The group node comes from the environment, which creates it once and returns the same
		// instance on later calls.
		result.add(PKCS11Environment.get().getCertificateGroupNode());
		return result;
	}

	@Override
	public synchronized List<ICertificateNode> getCertificateNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass() //$NON-NLS-1$
					.getSimpleName(), "getCertificateNodes"); //$NON-NLS-1$
		}
		// Checked before the cache, so turning the setting off hides the group even after the list
		// has been built.
		if (!PKCS11Environment.get().isShowInCertificateStore()) {
			return Collections.emptyList();
		}
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

}
