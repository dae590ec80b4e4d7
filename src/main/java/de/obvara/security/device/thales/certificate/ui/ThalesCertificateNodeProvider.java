/*
 * Gives the certificate store one top-level node for the Thales HSM, created lazily.
 * getCertificateNodes checks the ThalesEnvironment visibility flag on every call and returns an
 * empty list while it is off. Otherwise it caches the list from createNodes, which holds only the
 * group node from getCertificateGroupNode. Both accessors are synchronized, so concurrent first
 * calls build the node and the list once.
 */
package de.obvara.security.device.thales.certificate.ui;

import com.rentatix.security.certstore.CommonCertificateNodeProvider;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.security.device.thales.certificate.ThalesCertificateProvider;
import de.obvara.security.device.thales.common.ThalesEnvironment;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThalesCertificateNodeProvider extends CommonCertificateNodeProvider {

	private static ILogger Log = PACKAGE.Log;

	/**
	 * Built on first use and then reused for the life of this provider.
	 */
	private ICertificateNode certificateGroupNode;

	/**
	 * Cached result of createNodes; it stays null until the node is first visible.
	 */
	private List<ICertificateNode> nodes;

	@Override
	protected List<ICertificateNode> createNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(), "createNodes");
		}
		List<ICertificateNode> list = new ArrayList<>();
		list.add(getCertificateGroupNode());
		return list;
	}

	public synchronized ICertificateNode getCertificateGroupNode() {
		if (certificateGroupNode == null) {
			certificateGroupNode = new CertificateProviderGroupNode(ThalesCertificateProvider.get());
			// The immutable flag is set through the concrete type, because the field is declared
			// as the interface.
			certificateGroupNode.setName("Thales HSM");
			((CertificateProviderGroupNode) certificateGroupNode).setImmutable(true);
		}
		return certificateGroupNode;
	}

	@Override
	public synchronized List<ICertificateNode> getCertificateNodes() {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("{}: enter {}", getClass().getSimpleName(), "getCertificateNodes");
		}
		// Checked before the cache, so hiding the node works even after the list exists, and
		// showing it again returns the same cached list.
		if (!ThalesEnvironment.get().isShowInCertificateStore()) {
			return Collections.emptyList();
		}
		if (nodes == null) {
			nodes = createNodes();
		}
		return nodes;
	}

}
