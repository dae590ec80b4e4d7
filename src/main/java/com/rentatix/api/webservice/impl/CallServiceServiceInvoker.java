/*
 * Web-service endpoint that forwards call and callArgs to the decorated service of the attached
 * service container. basicCallArgs unmarshals the arguments, restores the container session kept
 * on the HTTP session, builds a request and a response, invokes the service and converts the value
 * to a SoapResult. After each call that got as far as building a request, the request's session is
 * written back to the HTTP session. This lets a container session carry over between calls from
 * the same HTTP client.
 */
package com.rentatix.api.webservice.impl;

import com.rentatix.api.webservice.CallService;

import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.common.MarshallingTools;
import de.obvara.web.service.server.converter.SoapResult;
import de.obvara.web.service.tools.ServiceTools;

import javax.servlet.http.HttpSession;

public class CallServiceServiceInvoker extends ServiceInvoker implements
		CallService {

	protected static final String ARG_PARAMS = "_params";

	protected static final String ATTR_SESSION = "session";

	private static final ILogger Log = PACKAGE.Log;

	public CallServiceServiceInvoker() {
		super();
	}

	/**
	 * Returns null when no container service is attached. Any failure becomes a ServiceException:
	 * a ServiceException that is the exception itself or its direct cause is rethrown as is,
	 * otherwise the converter registry maps it, and if that fails a code-0 exception carries the
	 * message.
	 */
	protected Object basicCallArgs(String name, IArgs args)
			throws ServiceException {
		IServiceContainerServiceRequest request = null;
		try {
			IArgs parsedArgs = createArgs(args);
			if (getServiceContainerService() != null) {
				IServiceContainerSession session = getSession();
				request = getServiceContainerService().createServiceRequest(
						name, parsedArgs, session);
				IServiceContainerServiceResponse response = getServiceContainerService()
						.createServiceResponse();
				getServiceContainerService().getDecoratedService().invoke(
						request.getServiceRequest(),
						response.getServiceResponse());
				return ConverterRegistry.get().convert(
						response.getServiceResponse().getValue(),
						SoapResult.class);
			}
			return null;
		} catch (Exception e) {
			// Only one level of cause is inspected; a ServiceException nested deeper goes through
			// conversion instead.
			Throwable rootCause = e.getCause() == null ? e : e.getCause();
			if (rootCause instanceof ServiceException) {
				throw (ServiceException) rootCause;
			}
			try {
				throw (ServiceException) ConverterRegistry.get().convert(e,
						ServiceException.class);
			} catch (ConversionException ee) {
				throw new ServiceException(0, e.getMessage(), e);
			}
		} finally {
			// Runs on success and on failure once a request exists; a null container session
			// clears the stored attribute.
			if (request != null) {
				// save session at end; may be null
				setSession(request.getServiceContainerSession());
			}
		}
	}

	/**
	 * Invoke a service.
	 * 
	 * @param service
	 *            The service name to be invoked
	 */
	@Override
	public Object call(String service) throws ServiceException {
		Log.log(Level.TRACE, "enter GenericAPIServiceImpl.call()");
		logCall();
		try {
			// An empty Args stands for a call without arguments.
			return basicCallArgs(service, new Args());
		} finally {
			Log.log(Level.TRACE, "exit GenericAPIServiceImpl.call()");
		}
	}

	@Override
	public Object callArgs(String service, Map args) throws ServiceException {
		Log.log(Level.TRACE, "enter GenericAPIServiceImpl.callArgs(Args)");
		logCall();
		try {
			return basicCallArgs(service, args);
		} finally {
			Log.log(Level.TRACE, "exit GenericAPIServiceImpl.callArgs(Args)");
		}
	}

	protected IArgs createArgs(IArgs args) throws ServiceException {
		IArgs unmarshalledArgs = MarshallingTools.unmarshal(args);
		return unmarshalledArgs;
	}

	protected java.util.Map getParameters(IArgs args) {
		return ArgTools.toMap(args);
	}

	/**
	 * Never creates an HTTP session; returns null when none exists yet or when no container
	 * session was stored on it.
	 */
	protected IServiceContainerSession getSession() {
		HttpSession session = ServiceTools.getHttpSession(
				getWebServiceContext(), false);
		if (session == null) {
			return null;
		}
		return (IServiceContainerSession) session.getAttribute(ATTR_SESSION);
	}

	protected void logCall() {
		String clientId = ServiceTools.getClientId(getWebServiceContext());
		Log.log(Level.INFO, "received call from " + clientId);
	}

	/**
	 * Clearing never creates an HTTP session, while storing creates one if needed.
	 */
	protected void setSession(IServiceContainerSession session) {
		if (session == null) {
			HttpSession httpSession = ServiceTools.getHttpSession(
					getWebServiceContext(), false);
			if (httpSession == null) {
				return;
			}
			httpSession.removeAttribute(ATTR_SESSION);
		} else {
			HttpSession httpSession = ServiceTools.getHttpSession(
					getWebServiceContext(), true);
			httpSession.setAttribute(ATTR_SESSION, session);
		}
	}

}
