/*
 * Exposes methods declared in configuration as callable operations of one object. configure reads
 * each "method" element, wraps it as a code exit owned by this object and registers it in the
 * object model under the current id. invoke counts a license automation run, looks the method up,
 * and wraps the call in a FutureTask that carries the caller's service context to whatever thread
 * runs it. The task goes to an executor chosen from the method's modifiers and the "_dispatch"
 * argument, and the result is awaited unless the call is one-way. setId keeps the instance
 * registered in GenericAPIRegistry, and shutdown stops the worker executor.
 */
package com.rentatix.api;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.common.ServiceContext;
import de.obvara.swt.executor.DisplayAsyncExecutor;
import de.obvara.swt.executor.DisplaySyncExecutor;
import de.obvara.swt.executor.SyncDispatchingExecutor;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.SynchronousExecutorService;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.objectmodel.FunctorMethod;
import de.obvara.tools.objectmodel.IMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.annotation.PreDestroy;

/**
 * A generic API object whose methods are looked up in the object model and
 * executed via executors.
 *
 */
public class GenericAPI implements IElementConfigurable,
		IElementSerializable, IInvocationSupport, IAttributeSupport {

	public static final String PROP_AUTOMATION = "account_automation";

	public static final String LICPROP_AUTOMATION_API = "account_automation_api";

	public static final String ARG_DISPATCH = "_dispatch";

	public static final String MODIFIER_ONEWAY = "oneway";

	private static ILogger Log = PACKAGE.Log;

	public static final String MODIFIER_GUI = "gui";

	public static final String MODIFIER_SYNCHRONIZED = "synchronized";

	public static final String ARG_ONEWAY = "_oneway";

	private final AttributeMap attributes = new AttributeMap();

	private String id;

	/**
	 * Single-thread executor, so non-GUI one-way and dispatched calls of this instance run one
	 * after another in submission order.
	 */
	private final ExecutorService executorWorker;

	/**
	 * Shared monitor for methods with the "synchronized" modifier, so at most one such method of
	 * this instance runs at a time on any executor.
	 */
	private final Object lockInvoke = new Object();

	public GenericAPI() {
		this.executorWorker = Executors.newSingleThreadExecutor();
	}

	protected GenericAPI(String id) {
		// setId runs before the worker exists, so the instance is already in the registry when the
		// constructor finishes.
		setId(id);
		this.executorWorker = Executors.newSingleThreadExecutor();
	}

	/*
	 * @see de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.
	 * tools.infoset.IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// An absent "id" attribute keeps the current id; a changed id moves the registry entry
		// through setId.
		setId(element.attributeValue("id", getId()));
		// the declared methods: code exits, registered in the object model under the id
		for (Iterator<IElement> it = element.elementIterator("method"); it.hasNext();) {
			IElement declaration = it.next();
			CodeExit method = CodeExit.createFromElement(declaration);
			method.setOwner(this);
			String modifiers = declaration.attributeValue("modifiers", "");
			// Modifiers are split on runs of whitespace or commas, so "gui, oneway" gives ["gui",
			// "oneway"] and an empty attribute gives a single empty modifier.
			ObjectModelTools.registerMethod(getId(), new FunctorMethod(method.getName(), method, modifiers.split("[\\s,]+")));
		}
	}

	/*
	 * @see
	 * de.obvara.tools.attribute.IAttributeSupport#getAttribute(java.lang
	 * .Object)
	 */
	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * GUI methods: one-way returns DisplayAsyncExecutor, dispatch wraps it in
	 * SyncDispatchingExecutor, otherwise DisplaySyncExecutor. Non-GUI methods use the shared
	 * worker the same way, falling back to a new SynchronousExecutorService. Every branch except
	 * the plain worker builds a new executor on each call.
	 */
	protected Executor getExecutor(IMethod method, boolean dispatch) {
		if (method.hasModifier(MODIFIER_GUI)) {
			if (method.hasModifier(MODIFIER_ONEWAY)) {
				return new DisplayAsyncExecutor();
			}
			if (dispatch) {
				return new SyncDispatchingExecutor(new DisplayAsyncExecutor());
			}
			return new DisplaySyncExecutor();
		}
		// no display involved
		if (method.hasModifier(MODIFIER_ONEWAY)) {
			return executorWorker;
		}
		if (dispatch) {
			return new SyncDispatchingExecutor(executorWorker);
		}
		return new SynchronousExecutorService();
	}

	public String getId() {
		return id;
	}

	/*
	 * @see
	 * de.obvara.tools.reflect.IInvocationSupport#invoke(java.lang.String,
	 * de
	 * .obvara.tools.functor.IArgs)
	 */
	@Override
	public Object invoke(String methodName, IArgs args) throws MethodException {
		Object licenseHolder = null;
		try {
			// Names starting with "_On" skip license counting, while a null name is counted, so an
			// empty name is counted and then still runs as "_OnService".
			if ((methodName == null) || !methodName.startsWith("_On")) {
				// automation run counter
				try {
					// licenseHolder stays null when counting is skipped, and the finally block
					// passes that null to stopAutomation.
					licenseHolder = LicenseEnvironment.get().startAutomation(
							LICPROP_AUTOMATION_API);
				} catch (LicenseException e) {
					// license is not available
					throw new MethodExecutionException(getClass(), methodName,
							"license exception", e);
				}
			}
			if (StringTools.isEmpty(methodName)) {
				methodName = "_OnService";
			}
			IMethod method;
			// Without an id the lookup is unqualified; with one it is limited to the methods
			// registered under that id in configure.
			if (getId() == null) {
				// unregistered search unqualified over all objects
				method = ObjectModelTools.lookupMethod(getClass(), methodName);
			} else {
				method = ObjectModelTools.lookupMethod(getClass(), getId(),
						methodName);
			}
			// connect everything to a future task
			final IService service = ServiceContext.getService();
			final IServiceRequest request = ServiceContext.getServiceRequest();
			final FutureTask<Object> task = new FutureTask<Object>(
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							ServiceContext.attach(service, request);
							try {
								// execute synchronized methods in thread safe
								// manner
								if (!method
										.hasModifier(MODIFIER_SYNCHRONIZED)) {
									return method.invoke(GenericAPI.this, args);
								}
								synchronized (lockInvoke) {
									return method.invoke(GenericAPI.this, args);
								}
							} finally {
								// Detaching in finally keeps the context from lingering on a
								// pooled thread after the call, even when the method throws.
								ServiceContext.detach();
							}
						}
					});
			// execute/dispatch task
			Executor executor = getExecutor(method, ArgTools.getBool(args,
					ARG_DISPATCH, true));
			// "_dispatch" defaults to true when the argument is absent.
			executor.execute(task);
			// now wait for completion, except a "oneway" call
			if (ArgTools.getBool(args, ARG_ONEWAY, false)
					|| method.hasModifier(MODIFIER_ONEWAY)) {
				// A call is one-way if either the "_oneway" argument or the method modifier says
				// so; the result and any exception of the task are then not reported to the
				// caller.
				return null;
			}
			// Blocks until the task finishes; an exception thrown by the method arrives here as an
			// ExecutionException.
			return task.get();
		} catch (InterruptedException e) {
			throw new MethodExecutionException(getClass(), methodName, e);
		} catch (ExecutionException e) {
			// Reports the method's own exception instead of the wrapper, keeping the wrapper only
			// when it has no cause.
			Throwable cause = (e.getCause() == null) ? e : e.getCause();
			throw new MethodExecutionException(getClass(), methodName, cause);
		} finally {
			// stop counting at license if active
			LicenseEnvironment.get().stopAutomation(licenseHolder);
		}
	}

	/*
	 * @see
	 * de.obvara.tools.attribute.IAttributeSupport#removeAttribute(java .lang.Object)
	 */
	@Override
	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * End the worker thread (tasks submitted before still run), e.g. when the declaring stage shuts
	 * down.
	 */
	@PreDestroy
	public void shutdown() {
		executorWorker.shutdown();
	}

	/*
	 * @see
	 * de.obvara.tools.infoset.IElementSerializable#serialize(de.obvara.
	 * tools.infoset.IElement)
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("id", getId());
	}

	/*
	 * @see
	 * de.obvara.tools.attribute.IAttributeSupport#setAttribute(java.lang
	 * .Object, java.lang.Object)
	 */
	@Override
	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * The registry keys entries by getId(), so the old entry is removed while the old id is still
	 * set, and the new one added after. A null id leaves the instance unregistered.
	 */
	protected void setId(String id) {
		// a new id, i must register/deregister me at the center
		if (this.id != null) {
			GenericAPIRegistry.get().unregisterGenericAPI(this);
		}
		this.id = id;
		if (this.id != null) {
			GenericAPIRegistry.get().registerGenericAPI(this);
		}
	}
}
