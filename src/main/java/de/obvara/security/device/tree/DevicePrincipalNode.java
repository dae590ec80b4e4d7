/*
 * Tree node wrapping one IPrincipal of a device; FACTORY is what DeviceNode passes to
 * CommonNode.getNode, and the inherited getDevice yields the owning device through the parent
 * node.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IPrincipal;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

public class DevicePrincipalNode extends DeviceArtifactNode<IPrincipal> {
	public static final CommonNodeFactory<DevicePrincipalNode> FACTORY = new CommonNodeFactory<DevicePrincipalNode>() {
		@Override
		public DevicePrincipalNode createNode(CommonNode parent, Object object) {
			return new DevicePrincipalNode(parent, (IPrincipal) object);
		}
	};

	protected DevicePrincipalNode(CommonNode parent, IPrincipal object) {
		super(parent, object);
	}

	@Override
	public String getIconName() {
		return "icons/card_certificate_loaded";
	}
}
