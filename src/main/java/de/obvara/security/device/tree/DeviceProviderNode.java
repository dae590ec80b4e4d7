/*
 * Tree node for one device provider, one level above the device nodes. basicCreateChildren asks
 * the provider for its devices with a null argument and obtains a DeviceNode for each through
 * DeviceNode.FACTORY, keeping the listing order. Every event received unlinks the children,
 * whatever the event.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.List;

public class DeviceProviderNode extends
		DeviceTreeNode<IDeviceProvider<? extends IDevice>> {

	public static final CommonNodeFactory<DeviceProviderNode> FACTORY = new CommonNodeFactory<DeviceProviderNode>() {
		@Override
		public DeviceProviderNode createNode(CommonNode parent, Object object) {
			// The raw cast accepts any IDeviceProvider; an object of another type fails here with
			// a ClassCastException.
			return new DeviceProviderNode(parent, (IDeviceProvider) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected DeviceProviderNode(CommonNode parent,
			IDeviceProvider<? extends IDevice> object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		for (IDevice device : IterableTools
				.in(((IDeviceProvider<? extends IDevice>) getObject())
						.listDevices(null))) {
			children
					.add(CommonNode.getNode(this, DeviceNode.FACTORY, device));
		}
		return children.toArray(new CommonNode[children.size()]);
	}

	@Override
	protected void onEvent(Event event) {
		unlinkChildren();
	}

}
