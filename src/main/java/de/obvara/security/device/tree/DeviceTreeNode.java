/*
 * Common base for the device tree nodes that makes each node an INoticesSupport by forwarding
 * every notice call to the wrapped object, so notices added through a node live on the provider,
 * device or principal itself. The four methods are final, so subclasses cannot change this
 * delegation.
 */
package de.obvara.security.device.tree;

import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.tree.CommonNode;

import java.util.List;

public abstract class DeviceTreeNode<T extends INoticesSupport> extends
		CommonNode<T> implements INoticesSupport {

	public DeviceTreeNode(CommonNode parent, T object) {
		super(parent, object);
	}

	public final void addNotice(INotice notice) {
		((INoticesSupport) getObject()).addNotice(notice);
	}

	public final void clearNotices() {
		((INoticesSupport) getObject()).clearNotices();
	}

	public final List<INotice> getNotices() {
		return ((INoticesSupport) getObject()).getNotices();
	}

	public final boolean removeNotice(INotice notice) {
		return ((INoticesSupport) getObject()).removeNotice(notice);
	}

}
