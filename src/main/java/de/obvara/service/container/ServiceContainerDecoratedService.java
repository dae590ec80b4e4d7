package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceConfig;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceBreakException;

/**
 * A decorator around a service of a container: {@link #invokeBefore}, the decorated service,
 * {@link #invokeAfter}, {@link #invokeError} on failure and {@link #invokeFinally} always. A
 * {@link ServiceBreakException} from before ends the request with its value.
 */
public class ServiceContainerDecoratedService implements IService {

	private final IService decorated;

	private final ServiceContainerService serviceContainerService;

	public ServiceContainerDecoratedService(ServiceContainerService containerService, IService decorated) {
		this.serviceContainerService = containerService;
		this.decorated = decorated;
	}

	@Override
	public void destroy() throws ServiceException {
		decorated.destroy();
	}

	public IService getDecorated() {
		return decorated;
	}

	@Override
	public String getId() {
		return decorated.getId();
	}

	public ServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	@Override
	public void init(IServiceConfig config) throws ServiceException {
		decorated.init(config);
	}

	@Override
	public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
		try {
			// Only the before step may break. A break skips the decorated service, invokeAfter and
			// invokeError, but invokeFinally still runs.
			try {
				invokeBefore(request, response);
			} catch (ServiceBreakException e) {
				response.setValue(e.getValue());
				return;
			}
			decorated.invoke(request, response);
			invokeAfter(request, response);
		} catch (ServiceException | RuntimeException e) {
			invokeError(request, response, e);
			// The original exception propagates unchanged after invokeError.
			throw e;
		} finally {
			// Runs for success, break and failure alike.
			invokeFinally(request);
		}
	}

	protected void invokeAfter(IServiceRequest request, IServiceResponse response) throws ServiceException {
		// nothing by default
	}

	protected void invokeBefore(IServiceRequest request, IServiceResponse response)
			throws ServiceBreakException, ServiceException {
		// nothing by default
	}

	protected void invokeError(IServiceRequest request, IServiceResponse response, Exception e) {
		// nothing by default
	}

	protected void invokeFinally(IServiceRequest request) {
		// nothing by default
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + decorated + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
