package de.obvara.service.api;

/**
 * A service: initialized once with its configuration, then invoked with requests.
 */
public interface IService {

	public void destroy() throws ServiceException;

	public String getId();

	public void init(IServiceConfig config) throws ServiceException;

	/**
	 * The result is passed back through the response value, not returned.
	 */
	public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException;

}
