/*
 * Base for tree nodes that sit below a device node; getDevice reads the device from the parent
 * node's object, so the parent must wrap an IDevice.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

public abstract class DeviceArtifactNode<T extends INoticesSupport> extends
		DeviceTreeNode<T> {

	public DeviceArtifactNode(CommonNode node, T object) {
		super(node, object);
	}

	public IDevice getDevice() {
		return (IDevice) getParent().getObject();
	}
}
