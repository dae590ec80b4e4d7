package de.obvara.service.cxf.common;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.web.service.api.impl.ServiceImpl;

/**
 * A SOAP endpoint (published with CXF) that hands its calls to a service of a service container.
 */
public class ServiceInvoker extends ServiceImpl {

	/**
	 * A fixed version keeps serialized instances compatible across builds of this class.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Not set by the constructor; it stays null until setServiceContainerService is called.
	 */
	private IServiceContainerService serviceContainerService;

	public ServiceInvoker() {
		super();
	}

	/**
	 * The container service the calls go to, null while not deployed.
	 */
	public IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	public void setServiceContainerService(IServiceContainerService serviceContainerService) {
		this.serviceContainerService = serviceContainerService;
	}
}
