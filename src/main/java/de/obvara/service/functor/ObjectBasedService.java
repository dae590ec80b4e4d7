/*
 * Runs each request by calling, on an implementor object, the method named by the request with the
 * request's args, and stores the return value in the response. getImplementor chooses that object.
 * With scope "session" and a container request that has a session, it uses one instance per
 * session, kept as a session attribute. Otherwise it uses the shared prototype, which is created
 * on first use if it is null. createImplementor uses the implementor factory when one is set and
 * otherwise returns the prototype.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.CommonService;
import de.obvara.service.common.ServiceContext;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * A service whose requests call the method of the request's name on an implementor object with
 * the request args. The implementor is the prototype, or (scope "session") one per container
 * session made by the implementor factory.
 */
@SuppressWarnings("rawtypes")
public class ObjectBasedService extends CommonService {

	public static final String SCOPE_APPLICATION = "application"; //$NON-NLS-1$

	public static final String SCOPE_SESSION = "session"; //$NON-NLS-1$

	private IFactory implementorFactory;

	private Object implementorPrototype;

	/**
	 * Any scope other than "session" acts like application scope, because getImplementor only
	 * compares against SCOPE_SESSION.
	 */
	private String scope = SCOPE_APPLICATION;

	private boolean serializeImplementor = true;

	public ObjectBasedService(IFactory factory) {
		super(factory);
	}

	public ObjectBasedService(IFactory factory, Object implementorPrototype) {
		super(factory);
		this.implementorPrototype = implementorPrototype;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setScope(element.attributeValue("scope", getScope())); //$NON-NLS-1$
		setSerializeImplementor(ElementTools.getBoolean(element, "serializeImplementor", isSerializeImplementor())); //$NON-NLS-1$
		IElement implementorElement = element.element("implementor"); //$NON-NLS-1$
		// The implementor element is applied only to a prototype that is already set and
		// configurable; a prototype set after configure does not get it.
		if (implementorElement != null && implementorPrototype instanceof IElementConfigurable) {
			((IElementConfigurable) implementorPrototype).configure(implementorElement);
		}
	}

	protected Object createImplementor() throws ServiceException {
		// Without a factory, every session shares the prototype object itself. If no prototype is
		// set, the result is null, and invoke then fails with "has no implementor".
		if (implementorFactory == null) {
			return implementorPrototype;
		}
		try {
			return implementorFactory.createInstance(de.obvara.tools.functor.Args.create());
		} catch (ObjectCreationException e) {
			throw new ServiceException(e);
		}
	}

	public IFactory getImplementorFactory() {
		return implementorFactory;
	}

	public Object getImplementorPrototype() {
		return implementorPrototype;
	}

	/**
	 * The implementor for the request: per session in scope "session", else the shared one.
	 */
	protected synchronized Object getImplementor(IServiceRequest request) throws ServiceException {
		if (SCOPE_SESSION.equals(scope) && request instanceof IServiceContainerServiceRequest) {
			IServiceContainerSession session = ((IServiceContainerServiceRequest) request)
					.getServiceContainerSession();
			if (session != null) {
				// The key includes the service id, so several object-based services in one session
				// keep separate implementors.
				String key = "implementor:" + getId(); //$NON-NLS-1$
				Object implementor = session.getAttribute(key);
				if (implementor == null) {
					implementor = createImplementor();
					session.setAttribute(key, implementor);
				}
				return implementor;
			}
		}
		if (implementorPrototype == null) {
			// Fills the prototype on first use. The method is synchronized, so concurrent first
			// calls create only one instance.
			implementorPrototype = createImplementor();
		}
		return implementorPrototype;
	}

	public String getScope() {
		return scope;
	}

	@Override
	public void invoke(IServiceRequest request, IServiceResponse response) throws ServiceException {
		IArgs args = request.getArgs();
		prepareArgsInvoke(args);
		Object implementor = getImplementor(request);
		if (implementor == null) {
			throw new ServiceException("service " + getId() + " has no implementor"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The service and request stay attached to the context only for the call and are detached
		// in finally, even when the method throws.
		ServiceContext.attach(this, request);
		try {
			response.setValue(ObjectTools.invokeArgs(implementor, request.getName(), args));
		} catch (MethodException e) {
			// A MethodException is unwrapped to its cause, so the caller sees the exception thrown
			// by the implementor method itself.
			throw new ServiceException(e.getCause() == null ? e : e.getCause());
		} finally {
			ServiceContext.detach();
		}
	}

	public boolean isSerializeImplementor() {
		return serializeImplementor;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("scope", getScope()); //$NON-NLS-1$
		element.setAttributeValue("serializeImplementor", String.valueOf(isSerializeImplementor())); //$NON-NLS-1$
		if (serializeImplementor && implementorPrototype instanceof IElementSerializable) {
			((IElementSerializable) implementorPrototype).serialize(element.newElement("implementor")); //$NON-NLS-1$
		}
	}

	public void setImplementorFactory(IFactory implementorFactory) {
		this.implementorFactory = implementorFactory;
	}

	public void setImplementorPrototype(Object implementorPrototype) {
		this.implementorPrototype = implementorPrototype;
	}

	public void setScope(String scope) {
		// A null scope resets to application scope.
		this.scope = scope == null ? SCOPE_APPLICATION : scope;
	}

	public void setSerializeImplementor(boolean serializeImplementor) {
		this.serializeImplementor = serializeImplementor;
	}
}
