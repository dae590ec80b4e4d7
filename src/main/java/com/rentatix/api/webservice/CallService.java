/*
 * Web-service contract for invoking a named service, either with no arguments or with a map of
 * arguments; SoapResult is listed so that JAXB can bind it as a result type.
 */
package com.rentatix.api.webservice;

import de.obvara.web.service.api.Service;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.server.converter.SoapResult;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService
@XmlSeeAlso(SoapResult.class)
public interface CallService extends Service {

	@WebMethod(operationName = "call", action = "call")
	public Object call(@WebParam(name = "name") String name)
			throws ServiceException;

	@WebMethod(operationName = "callArgs", action = "callArgs")
	public Object callArgs(@WebParam(name = "name") String name,
			@WebParam(name = "args") Map args) throws ServiceException;

}
