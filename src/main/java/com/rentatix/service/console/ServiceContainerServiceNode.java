/*
 * Shows one container service as a leaf tree node. The factory wraps each object it is handed, the
 * label prefers the service's own presentation label, and the tip names the service class together
 * with the container id.
 */
package com.rentatix.service.console;

import de.obvara.service.api.IService;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;

/**
 * Tree node of one service of a service container; a leaf labelled with the service id.
 */
public class ServiceContainerServiceNode extends CommonNode<IServiceContainerService> {

	/**
	 * The factory expects each object to be an IServiceContainerService; any other type fails the
	 * cast.
	 */
	public static final CommonNodeFactory<ServiceContainerServiceNode> FACTORY = new CommonNodeFactory<ServiceContainerServiceNode>() {
		@Override
		public ServiceContainerServiceNode createNode(CommonNode parent, Object object) {
			return new ServiceContainerServiceNode(parent, (IServiceContainerService) object);
		}
	};

	protected ServiceContainerServiceNode(CommonNode parent, IServiceContainerService service) {
		super(parent, service);
	}

	@Override
	public String getIconName() {
		return "icons/service/service"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		IService service = getObject().getService();
		// The service's own label is used only if the service implements presentation support and
		// that label is non-null; otherwise the container id is used.
		if (service instanceof IPresentationSupport && ((IPresentationSupport) service).getLabel() != null) {
			return ((IPresentationSupport) service).getLabel();
		}
		return getObject().getId();
	}

	@Override
	public String getTip() {
		IService service = getObject().getService();
		// With no service the tip falls back to the label, which is then the id; otherwise a
		// service of class Foo with id x gives the tip "Foo x".
		return service == null ? getLabel() : service.getClass().getSimpleName() + " " + getObject().getId(); //$NON-NLS-1$
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
