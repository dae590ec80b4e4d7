/*
 * Tree node for one device whose children are one DevicePrincipalNode per principal the device
 * lists. basicCreateChildren obtains each child through CommonNode.getNode with the principal node
 * factory, and every event, whatever its kind, makes the node unlink its children.
 */
package de.obvara.security.device.tree;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.event.Event;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceNode extends DeviceTreeNode<IDevice> {
	public static final CommonNodeFactory<DeviceNode> FACTORY = new CommonNodeFactory<DeviceNode>() {
		@Override
		public DeviceNode createNode(CommonNode parent, Object object) {
			return new DeviceNode(parent, (IDevice) object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected DeviceNode(CommonNode parent, IDevice object) {
		super(parent, object);
	}

	@Override
	protected CommonNode[] basicCreateChildren() {
		List<CommonNode> children = new ArrayList<CommonNode>();
		// The principals are listed with a null argument, and the returned array keeps the
		// iterator's order.
		final Iterator<IPrincipal> it = ((IDevice) getObject())
				.listPrincipals(null);
		while (it.hasNext()) {
			IPrincipal entry = it.next();
			children.add(CommonNode.getNode(this,
					DevicePrincipalNode.FACTORY, entry));
		}
		return children.toArray(new CommonNode[children.size()]);
	}

	@Override
	public String getIconName() {
		return "icons/card_terminal_invalid";
	}

	@Override
	protected void onEvent(Event event) {
		unlinkChildren();
	}

}
