/*
 * Web-service contract that runs a configured operation, either without arguments or with a map of
 * arguments, returning its result or raising ServiceException.
 */
package com.rentatix.api.webservice;

import de.obvara.web.service.api.Service;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.common.Map;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface FunctorService extends Service {

	@WebMethod(operationName = "perform")
	public Object perform() throws ServiceException;

	@WebMethod(operationName = "performArgs")
	public Object performArgs(@WebParam(name = "args") Map args)
			throws ServiceException;

}
