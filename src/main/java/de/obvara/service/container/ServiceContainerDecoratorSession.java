/*
 * Decorates a container service so each request runs with a resolved session. Before the call,
 * invokeBefore may check the session bound to the request's protocol and dispose it when expired.
 * It then resolves the session named by the _session argument through getSession, prefers that
 * session over the protocol session, stores the result on the request and marks it active. A
 * _session argument carrying a perform value turns the request into a session command that stops
 * further processing. After the call, invokeFinally touches the stored session and marks it
 * inactive.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceBreakException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.session.ISession;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Yalf;

/**
 * Activate a session context.
 */
public class ServiceContainerDecoratorSession extends
		ServiceContainerDecoratedService {

	/**
	 * Argument path read from the request args; its value may be a session, an ISession, a session
	 * id string or an IArgs structure.
	 */
	public final static String ARG_SESSION = "_session";

	/**
	 * Off by default, so the protocol session is ignored unless setBindToProtocolSession turns it
	 * on.
	 */
	private boolean bindToProtocolSession = false;

	public ServiceContainerDecoratorSession(
			ServiceContainerService containerService, IService decorated) {
		super(containerService, decorated);
	}

	protected Object getLogLabel() {
		return "sc decorator session";
	}

	protected IServiceContainerSession getSession(Object sessionRef)
			throws ServiceException {
		String id = null;
		IServiceContainerContext serviceContainerContext = getServiceContainerService()
				.getServiceContainerContext();
		IServiceContainerSessionRegistry serviceContainerSessionRegistry = serviceContainerContext
				.getServiceContainerSessionRegistry();
		IServiceContainerSession session = null;
		// Lookup and creation run under the registry's monitor, so concurrent calls of this method
		// cannot interleave one call's lookup with another's creation.
		synchronized (serviceContainerSessionRegistry) {
			if (sessionRef == null) {
				session = null;
			} else if (sessionRef instanceof IServiceContainerSession) {
				session = (IServiceContainerSession) sessionRef;
			} else if (sessionRef instanceof ISession) {
				// Unlike a string id, an ISession whose id is unknown yields null rather than an
				// exception.
				session = serviceContainerSessionRegistry
						.lookupSession(((ISession) sessionRef).getId());
			} else if (sessionRef instanceof String) {
				// lookup session
				id = (String) sessionRef;
				session = serviceContainerSessionRegistry.lookupSession(id);
				if (session == null) {
					throw new ServiceException("no session " + id);
				}
			} else if (sessionRef instanceof IArgs) {
				try {
					IArgs args = (IArgs) sessionRef;
					String perform = ArgTools.getString(args, "perform", null);
					id = ArgTools.getString(args, "id", null);
					session = serviceContainerSessionRegistry
							.lookupSession(id);
					boolean lazy = ArgTools.getBool(args, "lazy",
							false);
					if (session == null) {
						// Example: with no session a, args {id: a, lazy: true} create it, args
						// {id: a} throw no session a, and args with neither id nor create yield
						// null.
						if ("create".equals(perform)) {
							session = serviceContainerContext
									.createServiceContainerSession(id, args);
						} else {
							if (!StringTools.isEmpty(id)) {
								if (lazy) {
									session = serviceContainerContext
											.createServiceContainerSession(id,
													args);
								} else {
									throw new ServiceException("no session "
											+ id);
								}
							}
						}
					} else {
						// An existing session is reused, except that an explicit create for it
						// fails.
						if ("create".equals(perform)) {
							throw new ServiceException("session already active");
						}
					}
				} catch (ObjectCreationException e) {
					throw new ServiceException("session creation failed", e);
				}
			} else {
				throw new ServiceException(
						"'" + ARG_SESSION + "' argument type not supported");
			}
		}
		return session;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void invokeBefore(IServiceRequest request,
			IServiceResponse response) throws ServiceBreakException,
			ServiceException {
		IServiceContainerServiceRequest scr = (IServiceContainerServiceRequest) request;
		IServiceContainerSession protocolSession = null;
		if (isBindToProtocolSession()) {
			protocolSession = scr.getServiceContainerSession();
			if (protocolSession != null) {
				// a protocol session, but is it still alive? if not, we clean
				// up
				if (protocolSession.isExpired()) {
					PACKAGE.Log
							.trace("{} protocol session {} invalid, dispose",
									getLogLabel(), protocolSession.getId());
					scr.setServiceContainerSession(null);
					protocolSession.dispose();
					protocolSession = null;
				}
			}
		}
		// load the session currently defined in the request args
		Object sessionRef = ArgTools.getPath(scr.getServiceRequest()
				.getArgs(), ARG_SESSION);
		// now resolve session from arg
		IServiceContainerSession session = getSession(sessionRef);
		// if session from arg is null, use protocol session instead
		if (session == null) {
			// A session named in the arguments takes precedence; the protocol session is used only
			// when getSession returns null.
			session = protocolSession;
		}

		// MDC handling
		if (session == null) {
			PACKAGE.Log.trace("{} no session", getLogLabel());
		} else {
			String sessionId = session.getId();
			Yalf.get().getMDC().put("sessionId", sessionId);
			PACKAGE.Log.trace("{} attach session {}", getLogLabel(), sessionId);
		}
		// Storing null here also clears any session the request carried before.
		scr.setServiceContainerSession(session);

		if (sessionRef instanceof IArgs) {
			// check for perform argument, if present, we will not continue
			// request processing
			String perform = ArgTools.getString((IArgs) sessionRef, "perform",
					null);
			// Any perform value, including create, stops the request with a ServiceBreakException
			// carrying the session; only dispose also ends the session and requires one to exist.
			if (perform != null) {
				if ("dispose".equals(perform)) {
					if (session == null) {
						throw new ServiceException("no session");
					}
					PACKAGE.Log.info("{} perform, dispose session {}",
							getLogLabel(), session.getId());
					session.dispose();
					throw new ServiceBreakException(session);
				}
				throw new ServiceBreakException(session);
			}
		}

		if (session != null) {
			// Activation happens only when processing continues, and invokeFinally clears it
			// again.
			session.setActive(true);
		}
		super.invokeBefore(request, response);
	}

	@Override
	protected void invokeFinally(IServiceRequest request) {
		// this can handle exceptions, so it must be before
		super.invokeFinally(request);
		IServiceContainerSession session = ((IServiceContainerServiceRequest) request)
				.getServiceContainerSession();
		// The session is touched after the superclass's finally handling, then marked inactive,
		// pairing with setActive(true) in invokeBefore.
		if (session != null) {
			session.touch();
			session.setActive(false);
		}
	}

	public boolean isBindToProtocolSession() {
		return bindToProtocolSession;
	}

	public void setBindToProtocolSession(boolean bindToProtocolSession) {
		this.bindToProtocolSession = bindToProtocolSession;
	}

}
