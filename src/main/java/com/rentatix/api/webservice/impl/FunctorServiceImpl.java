/*
 * Base web-service endpoint that runs functors supplied by subclasses: an init functor on start, a
 * destroy functor on stop and a service functor on each perform or performArgs call. Incoming
 * argument maps are unmarshalled, extended with _params and _service, wrapped in a functor call
 * and run while the monitor is attached. Results are converted to SoapResult, and functor failures
 * to ServiceException. start must run before any perform, because start is what looks up the
 * monitor. Class loader and directories come from an optional context object, with defaults when
 * it does not supply them.
 */
package com.rentatix.api.webservice.impl;

import com.rentatix.api.webservice.FunctorService;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.api.impl.ServiceImpl;
import de.obvara.web.service.api.impl.ServiceResolver;
import de.obvara.web.service.common.MarshallingTools;
import de.obvara.web.service.server.converter.SoapResult;
import de.obvara.web.service.tools.ServiceTools;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;

@WebService(endpointInterface = "com.rentatix.api.webservice.FunctorService")
public abstract class FunctorServiceImpl extends ServiceImpl implements FunctorService, IElementConfigurable,
		IClassLoaderSupport, IContextSupport, IStartStop, IAttributeSupport, IFileEnvironment {
	protected static final String ARG_PARAMS = "_params";

	public static final String ARG_SERVICE = "_service";

	public static final String DEFAULT_WORKERTHREAD = "None";

	public static final String INITPARAM_MONITOR = "monitor";

	public static final String INITPARAM_WORKERTHREAD = "workerThread";

	protected static final String WORKER_INVOKE_LATER = "invokeLater";

	protected static final String WORKER_INVOKE_NOW = "invokeNow";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Per-service attribute store reached through the final getAttribute, setAttribute and
	 * removeAttribute.
	 */
	private final AttributeMap attributes = new AttributeMap();

	/**
	 * Set by basicStart and dereferenced by basicPerform, so it is null until start has run.
	 */
	private IMonitor monitor;

	/**
	 * Configured monitor id; empty or absent means the id from getDefaultMonitorId is used.
	 */
	private String monitorId;

	/**
	 * Read and written only under this object's lock, in start, stop and isStarted.
	 */
	private boolean started = false;

	/**
	 * Built lazily by getTemplateEvaluator and reused afterwards.
	 */
	private IStringEvaluator templateEvaluator;

	/**
	 * Read from the workerThread attribute, defaulting to None; this class only stores and returns
	 * it.
	 */
	private String workerThread;

	/**
	 * Optional owner object consulted for the class loader and the file environment.
	 */
	private Object context;

	public FunctorServiceImpl() {
		super();
	}

	/**
	 * Monitor attach and detach bracket argument creation and the functor call, even when they
	 * throw. A missing service functor gives a null result, which still goes through the
	 * SoapResult conversion; conversion failures become code-0 ServiceExceptions.
	 */
	protected Object basicPerform(IArgs args) throws ServiceException {
		monitor.attach();
		IFunctorCall call;
		IFunctor functor;
		Object result = null;
		try {
			Trace.get().sample(Level.DEBUG, "service create arguments");
			call = createFunctorCall(createArgs(args));
			functor = getServiceFunctor();
			Trace.get().sample(Level.INFO, "service perform call");
			if (functor != null) {
				result = basicPerform(functor, call);
			}
		} finally {
			monitor.detach();
		}
		try {
			return ConverterRegistry.get().convert(result, SoapResult.class);
		} catch (ConversionException e) {
			throw new ServiceException(0, e.getMessage(), e);
		}
	}

	/**
	 * FunctorExecutionException is caught first and unwrapped one level: a ServiceException cause
	 * is rethrown unchanged, and any other cause becomes a code-0 ServiceException with that
	 * cause's message. Other FunctorExceptions are wrapped directly.
	 */
	protected Object basicPerform(IFunctor functor, IFunctorCall call) throws ServiceException {
		Log.log(Level.DEBUG, "calling functor " + functor);
		Object ret = null;
		try {
			ret = functor.perform(call);
		} catch (FunctorExecutionException ex) {
			// we want to unwrap the cause...
			Throwable throwable = ex.getCause() == null ? ex : ex.getCause();
			if (throwable instanceof ServiceException) {
				throw (ServiceException) throwable;
			} else {
				throw new ServiceException(0, throwable.getMessage(), throwable);
			}
		} catch (FunctorException ex) {
			throw new ServiceException(0, ex.getMessage(), ex);
		}
		return ret;
	}

	/**
	 * Looks up the monitor before running the init functor; an init failure is only logged as a
	 * warning, and start still marks the service started.
	 */
	protected void basicStart() {
		if (StringTools.isEmpty(monitorId)) {
			monitor = MonitorTools.getMonitor(getDefaultMonitorId());
		} else {
			monitor = MonitorTools.getMonitor(monitorId);
		}
		IFunctor initFunctor = getInitFunctor();
		if (initFunctor == null) {
			return;
		}
		IFunctorCall call = createFunctorCall(createArgs(Args.create()));
		try {
			basicPerform(initFunctor, call);
		} catch (ServiceException e) {
			Log.log(Level.WARN, "error initializing service", e);
		}
	}

	/**
	 * The monitor reset is skipped when none was set; destroy failures are only logged.
	 */
	protected void basicStop() {
		if (monitor != null) {
			monitor.reset();
		}
		IFunctor destroyFunctor = getDestroyFunctor();
		if (destroyFunctor == null) {
			return;
		}
		IFunctorCall call = createFunctorCall(createArgs(Args.create()));
		try {
			basicPerform(destroyFunctor, call);
		} catch (ServiceException e) {
			Log.log(Level.WARN, "error destroying servlet", e);
		}
	}

	/**
	 * Example: an empty or absent workerThread attribute gives None, while the monitor attribute
	 * is stored as given, possibly null.
	 */
	public void configure(IElement e) throws ConfigurationException {
		workerThread = e.attributeValue(INITPARAM_WORKERTHREAD, null);
		if (StringTools.isEmpty(workerThread)) {
			workerThread = DEFAULT_WORKERTHREAD;
		}
		monitorId = e.attributeValue(INITPARAM_MONITOR, null);
	}

	/**
	 * _params is built from the unmarshalled arguments before _service is added, so it holds the
	 * caller's entries but not the service itself. Subclasses add their own entries after calling
	 * super.
	 */
	protected IArgs createArgs(IArgs args) {
		IArgs unmarshalledArgs = MarshallingTools.unmarshal(args);
		unmarshalledArgs.put(ARG_PARAMS, getParameters(unmarshalledArgs));
		unmarshalledArgs.put(ARG_SERVICE, this);
		return unmarshalledArgs;
	}

	/**
	 * Map resolver in which "service" resolves through a ServiceResolver for this instance.
	 */
	protected MapResolver createExpressionEvaluator() {
		MapResolver resolver = new MapResolver(true);
		resolver.put("service", new ServiceResolver(this));
		return resolver;
	}

	protected IFunctorCall createFunctorCall(IArgs args) {
		return new FunctorCall(this, args);
	}

	/**
	 * The service-aware map resolver and the global expression evaluator, in that order, are
	 * combined by TaggedStringEvaluator.
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		IStringEvaluator[] evaluators = new IStringEvaluator[] { createExpressionEvaluator(),
				ExpressionEvaluator.get() };
		return TaggedStringEvaluator.decorate(evaluators);
	}

	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public File getBaseDir() {
		return getFileEnvironment().getBaseDir();
	}

	/**
	 * Falls back to this class's own loader when the context does not provide one.
	 */
	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		}
		return getClass().getClassLoader();
	}

	public Object getContext() {
		return context;
	}

	/**
	 * Example: a class annotated with serviceName "Orders" yields Orders, while a missing
	 * annotation or an empty serviceName yields the fully qualified class name.
	 */
	protected String getDefaultMonitorId() {
		String name = null;
		WebService annotation = getClass().getAnnotation(WebService.class);
		if (annotation != null) {
			name = annotation.serviceName();
		}
		// serviceName defaults to an empty string
		if (StringTools.isEmpty(name)) {
			name = getClass().getName();
		}
		return name;
	}

	protected abstract IFunctor getDestroyFunctor();

	protected abstract IFunctor getErrorFunctor();

	/**
	 * Uses the context when it is a file environment, otherwise the global FileEnvironment; every
	 * directory getter of this class goes through here.
	 */
	protected IFileEnvironment getFileEnvironment() {
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		}
		return FileEnvironment.get();
	}

	protected abstract IFunctor getInitFunctor();

	/**
	 * Null arguments yield an empty map.
	 */
	protected Map getParameters(IArgs args) {
		if (args == null) {
			return Collections.emptyMap();
		}
		return ArgTools.toMap(args);
	}

	@Override
	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	protected abstract IFunctor getServiceFunctor();

	@Override
	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	public String getWorkerThread() {
		return workerThread;
	}

	@Override
	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	public final synchronized boolean isStarted() {
		return started;
	}

	protected void logCall() {
		String clientId = ServiceTools.getClientId(getWebServiceContext());
		Log.log(Level.INFO, "received call from " + clientId);
	}

	@Override
	public Object perform() throws ServiceException {
		Log.log(Level.TRACE, "enter FunctorServiceImpl.perform()");
		logCall();
		try {
			// An empty web-service Args stands for a call without arguments.
			return basicPerform(new de.obvara.web.service.common.Args());
		} finally {
			Log.log(Level.TRACE, "exit FunctorServiceImpl.perform()");
		}
	}

	@Override
	public Object performArgs(de.obvara.web.service.common.Map args) throws ServiceException {
		Log.log(Level.TRACE, "enter FunctorServiceImpl.performArgs(Args)");
		logCall();
		try {
			return basicPerform(args);
		} finally {
			Log.log(Level.TRACE, "exit FunctorServiceImpl.performArgs(Args)");
		}
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	public void setWorkerThread(String workerThread) {
		this.workerThread = workerThread;
	}

	/**
	 * Checking and setting started under one lock makes repeated start calls run basicStart once.
	 * started is set only after basicStart returns, so an exception there leaves the service not
	 * started.
	 */
	public final void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			basicStart();
			started = true;
		}
	}

	/**
	 * Mirrors start, so calling stop before start does nothing.
	 */
	public final void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			basicStop();
			started = false;
		}
	}

	/**
	 * Agrees to stop whatever references are given.
	 */
	public boolean stopRequested(Set references) {
		return true;
	}
}
