package de.obvara.biz.ws.server.onlineactivation;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import de.obvara.web.service.common.Args;

/**
 * The online activation web service: activates a product key and returns the licence file.
 */
@WebService(name = "OnlineActivation", targetNamespace = "http://onlineactivation.server.ws.biz.obvara.de/")
public interface OnlineActivation {

	/**
	 * Activate the product key; the args may carry "email" to have the licence mailed.
	 * 
	 * @return the licence file
	 * @throws OnlineActivationException
	 *             if the service refuses (its fault info names the error code)
	 */
	@WebMethod
	public byte[] activate(@WebParam(name = "productKey") String productKey, @WebParam(name = "args") Args args)
			throws OnlineActivationException;

}
