/*
 * Exposes a GenericAPI, found by id, as a web service. call and callArgs log the client and then
 * go through basicCall. basicCall rejects the lifecycle hook names, unmarshals the arguments and
 * adds the reserved entries. It then invokes the API and converts the result to a SoapResult.
 * start and stop run _OnInit and _OnDestroy once per state change under the object lock, and start
 * must come before any call because it is what assigns the invoker. The context object supplies
 * the class loader and the directories when it implements the matching interface; otherwise
 * built-in defaults are used.
 */
package com.rentatix.api.webservice.impl;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPITools;
import com.rentatix.api.webservice.CallService;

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
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.IClassLoaderAccess;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.web.service.api.ServiceException;
import de.obvara.web.service.api.impl.ServiceImpl;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.common.MarshallingTools;
import de.obvara.web.service.server.converter.SoapResult;
import de.obvara.web.service.tools.ServiceTools;

import java.io.File;
import java.util.Set;

public class GenericAPIServiceImpl extends ServiceImpl implements CallService,
		IElementConfigurable, IClassLoaderAccess, IContextSupport, IStartStop,
		IAttributeSupport, IFileEnvironment {

	/**
	 * Reserved key under which createArgs stores the argument map itself, so an API method can
	 * reach the whole argument set as one object.
	 */
	protected static final String ARG_ARGS = "_args";
	public static final String ARG_SERVICE = "_service";

	public static final String INITPARAM_ID = "id";

	private static final ILogger Log = PACKAGE.Log;
	public static final String METHOD_ONDESTROY = "_OnDestroy";
	public static final String METHOD_ONINIT = "_OnInit";
	/**
	 * Backing store for the IAttributeSupport methods; getAttribute, setAttribute and
	 * removeAttribute all delegate here.
	 */
	private final AttributeMap attributes = new AttributeMap();
	private ClassLoader classLoader;
	private String id;
	/**
	 * Assigned only by basicStart through the registry lookup, so it is null until start has run.
	 */
	private GenericAPI invoker;
	/**
	 * Read and written only while holding this object's monitor (isStarted is synchronized, start
	 * and stop lock on this).
	 */
	private boolean started = false;
	/**
	 * Created on the first call to getTemplateEvaluator and reused after that.
	 */
	private IStringEvaluator templateEvaluator;
	/**
	 * Set by the container through setContext; getClassLoader and getFileEnvironment check it for
	 * IClassLoaderSupport and IFileEnvironment.
	 */
	private Object context;

	protected Object basicCall(String name, IArgs args) throws ServiceException {
		Object response = null;
		Object hookResponse = null;
		// Lifecycle hooks are called by the service itself and cannot be selected by a call.
		if (METHOD_ONINIT.equals(name) || METHOD_ONDESTROY.equals(name)) {
			throw new ServiceException(0, "method not callable: " + name);
		}
		try {
			try {
				response = invoke(name, createArgs(args));
			} catch (MethodException e) {
				// Unwraps the MethodException so that a ServiceException thrown inside the API
				// method reaches the client unchanged. Any other cause, or the MethodException
				// itself when it has no cause, is wrapped with fault code 0.
				Throwable cause = (e.getCause() == null ? e : e.getCause());
				if (cause instanceof ServiceException) {
					throw (ServiceException) cause;
				}
				throw new ServiceException(0, cause
						.getMessage(), cause);
			}
		} finally {
		}
		try {
			// Whatever the API method returns goes through the converter registry to become a
			// SoapResult. A conversion failure is reported as a ServiceException with code 0.
			return ConverterRegistry.get().convert(response, SoapResult.class);
		} catch (ConversionException e) {
			throw new ServiceException(0, e.getMessage(),
					e);
		}
	}

	protected void basicStart() {
		// Looks up the API by getId(), which is "WebService" when no id has been configured or
		// set.
		invoker = GenericAPITools.getGenericAPI(getId());
		IArgs args = createArgs(Args.create());
		try {
			// The hook receives only the two reserved entries from createArgs. A missing _OnInit
			// is logged at DEBUG, other failures are logged as warnings, and start still marks the
			// service as started.
			invoke(METHOD_ONINIT, args);
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "_OnInit not implemented", e);
		} catch (MethodException e) {
			Log.log(Level.WARN, "error initializing service object", e);
		}
	}

	protected void basicStop() {
		try {
			// Mirrors basicStart: a missing _OnDestroy is only debug-logged, and other hook
			// failures are logged as warnings without stopping the shutdown.
			invoke(METHOD_ONDESTROY, createArgs(Args.create()));
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "_OnDestroy not implemented", e);
		} catch (MethodException e) {
			Log.log(Level.WARN, "error destroying service object", e);
		}
	}

	public Object call(String name) throws ServiceException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "enter call(" + name + ")");
		}
		// The client is logged before the invocation, so a request is recorded even when it later
		// fails.
		logCall();
		try {
			// The no-argument form passes an empty Args, so the API method sees only _args and
			// _service.
			return basicCall(name, new Args());
		} finally {
			if (Log.isLoggable(Level.TRACE)) {
				Log.log(Level.TRACE, "exit call(" + name + ")");
			}
		}
	}

	public Object callArgs(String name, Map args) throws ServiceException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "enter call(" + name + ", args)");
		}
		logCall();
		try {
			return basicCall(name, args);
		} finally {
			if (Log.isLoggable(Level.TRACE)) {
				Log.log(Level.TRACE, "exit call(" + name + ", args)");
			}
		}
	}

	/*
	 * @see de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.tools.infoset.IElement)
	 */
	public void configure(IElement element) throws ConfigurationException {
		// The current id is passed as the fallback value, so a missing id attribute leaves any
		// earlier value in place.
		id = element.attributeValue(INITPARAM_ID, id);
	}

	/**
	 * Create the arguments object used for an method invocation. Default
	 * implementation simply unmarshalls all elements of the given argument
	 * object and adds the arguments themselves and this service.
	 * 
	 */
	protected IArgs createArgs(IArgs args) {
		IArgs rc = MarshallingTools.unmarshal(args);
		// These entries are put after unmarshalling, so any caller entries named _args or _service
		// are overwritten. The map ends up holding a reference to itself.
		rc.put(ARG_ARGS, rc);
		rc.put(ARG_SERVICE, this);
		return rc;
	}

	protected MapResolver createExpressionEvaluator() {
		return new MapResolver(true);
	}

	/**
	 * Template expressions are resolved first through a fresh MapResolver and then through the
	 * shared ExpressionEvaluator, both combined by TaggedStringEvaluator.
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		return TaggedStringEvaluator
				.decorate(new IStringEvaluator[] {
						createExpressionEvaluator(),
						ExpressionEvaluator.get() });
	}

	/*
	 * @see de.obvara.tools.attribute.IAttributeSupport#getAttribute(java.lang.Object)
	 */
	final public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/*
	 * @see de.obvara.tools.environment.file.IFileEnvironment#getBaseDir()
	 */
	public File getBaseDir() {
		return getFileEnvironment().getBaseDir();
	}

	/*
	 * @see de.obvara.tools.reflect.IClassLoaderSupport#getClassLoader()
	 */
	public ClassLoader getClassLoader() {
		// Order of precedence: a class loader set explicitly, then the one from the context, then
		// the loader that loaded this class.
		if (classLoader != null) {
			return classLoader;
		}
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		} else {
			return getClass().getClassLoader();
		}
	}

	public Object getContext() {
		return context;
	}

	protected IFileEnvironment getFileEnvironment() {
		// All four directory getters go through here, so a context that implements
		// IFileEnvironment replaces the global FileEnvironment for this service.
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		} else {
			return FileEnvironment.get();
		}
	}

	public String getId() {
		if (id == null) {
			return "WebService";
		}
		return id;
	}

	protected GenericAPI getInvoker() {
		return invoker;
	}

	/*
	 * @see de.obvara.tools.environment.file.IFileEnvironment#getProfileDir()
	 */
	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getTempDir()
	 */
	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getWorkingDir()
	 */
	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	/**
	 * Invoke the named method on the generic API with the given arguments.
	 * 
	 */
	protected Object invoke(String name, IArgs args)
			throws MethodException {
		return invoker.invoke(name, args);
	}

	/*
	 * @see de.obvara.tools.component.IStartStop#isStarted()
	 */
	final synchronized public boolean isStarted() {
		return started;
	}

	/**
	 * log the fact, that an service call has received.
	 * 
	 */
	protected void logCall() {
		// The client id comes from the web service context of the current request.
		String clientId = ServiceTools.getClientId(getWebServiceContext());
		Log.log(Level.INFO, "received call from " + clientId);
	}

	/*
	 * @see de.obvara.tools.attribute.IAttributeSupport#removeAttribute(java.lang.Object)
	 */
	final public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/*
	 * @see de.obvara.tools.attribute.IAttributeSupport#setAttribute(java.lang.Object,
	 *      java.lang.Object)
	 */
	final public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}

	/*
	 * @see de.obvara.tools.component.IStartStop#start()
	 */
	final public void start() {
		// The check and basicStart run under the same lock, so concurrent start calls run _OnInit
		// only once. The started flag is set only after basicStart returns.
		synchronized (this) {
			if (started) {
				return;
			}
			basicStart();
			started = true;
		}
	}

	/*
	 * @see de.obvara.tools.component.IStartStop#stop()
	 */
	final public void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			// Runs _OnDestroy only when the service is started, and clears the flag afterwards, so
			// a later start runs _OnInit again.
			basicStop();
			started = false;
		}
	}

	public boolean stopRequested(Set stops) {
		// Always agrees to stop, whatever stop set is passed in.
		return true;
	}

}
