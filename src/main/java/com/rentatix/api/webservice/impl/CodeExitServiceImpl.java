/*
 * Functor service whose init, destroy, service and error functors are built from the init,
 * destroy, method and error child elements of its configuration element. A missing element leaves
 * that functor null, which the base class skips for init, destroy and service. Each argument set
 * also receives a new RequestEvent for this service, once as a facade under "event" and once as
 * the raw object under "jEvent".
 */
package com.rentatix.api.webservice.impl;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import org.dom4j.DocumentException;

/**
 * Creates a service from code.
 */
public class CodeExitServiceImpl extends FunctorServiceImpl {
	private static final String INITPARAM_DESTROY = "destroy";

	private static final String INITPARAM_ERROR = "error";

	private static final String INITPARAM_INIT = "init";

	private static final String INITPARAM_METHOD = "method";

	private IFunctor destroyFunctor;

	private IFunctor errorFunctor;

	private IFunctor initFunctor;

	private IFunctor serviceFunctor;

	public CodeExitServiceImpl() {
		super();
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		super.configure(e);
		try {
			// Document or creation errors for any one functor abort the whole configuration as
			// ConfigurationException.
			initFunctor = createFunctor(e.element(INITPARAM_INIT));
			destroyFunctor = createFunctor(e.element(INITPARAM_DESTROY));
			serviceFunctor = createFunctor(e.element(INITPARAM_METHOD));
			errorFunctor = createFunctor(e.element(INITPARAM_ERROR));
		} catch (DocumentException de) {
			throw new ConfigurationException(de);
		} catch (ObjectCreationException oe) {
			throw new ConfigurationException(oe);
		}
	}

	@Override
	protected IArgs createArgs(IArgs args) {
		// The base arguments already hold _params and _service, and the event is added afterwards,
		// so it does not appear inside _params.
		IArgs result = super.createArgs(args);
		RequestEvent event = new RequestEvent(this);
		result.put("event", FacadeTools.createFacade(event));
		result.put("jEvent", event);
		return result;
	}

	protected IFunctor createFunctor(IElement e) throws DocumentException,
			ObjectCreationException {
		if (e == null) {
			return null;
		}
		// Functors capture getContext() at configure time, so setContext must run before configure
		// for the context to reach them.
		return ElementTools.createFunctor(this, e, null, getContext());
	}

	@Override
	public IFunctor getDestroyFunctor() {
		return destroyFunctor;
	}

	@Override
	public IFunctor getErrorFunctor() {
		return this.errorFunctor;
	}

	@Override
	public IFunctor getInitFunctor() {
		return this.initFunctor;
	}

	@Override
	public IFunctor getServiceFunctor() {
		return this.serviceFunctor;
	}

}
