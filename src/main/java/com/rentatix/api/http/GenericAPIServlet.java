package com.rentatix.api.http;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPITools;

import de.obvara.servlet.common.CommonServlet;
import de.obvara.servlet.common.CommonServletRequest;
import de.obvara.servlet.common.CommonServletResponse;
import de.obvara.servlet.common.ServletTools;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.url.URLTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * A servlet base class that uses a customizeable
 * {@link com.rentatix.api.GenericAPI} instance.
 * 
 * The genericAPI being used to wrap the servlet functionality can be
 * configured during deployment and accessed through the
 * {@link GenericAPITools}.
 * 
 * The methods
 * 
 * <ul>
 * <li><code>_OnInit</code> - called when the servlet is initialized (see
 * {@link #init(javax.servlet.ServletConfig)})</li>
 * <li><code>_OnDestroy</code> - called when the servlet is destroyed (see
 * {@link #destroy()})</li>
 * <li><code>_OnService</code> - called when the execution method of the servlet is
 * called (see {@link #service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}
 * )</li>
 * <li><code>_OnError</code> - optional, called when an error occurs ({@link #handleError(CommonServletRequest, CommonServletResponse, Throwable)}
 * )</li>
 * </ul>
 */
public class GenericAPIServlet extends CommonServlet {

	/**
	 * The custom init method that's called during servlet initialization.
	 */
	public static final String METHOD_ONINIT = "_OnInit";

	/**
	 * The custom destroy method that's called during servlet destruction.
	 */
	public static final String METHOD_ONDESTROY = "_OnDestroy";

	/**
	 * The custom error method that's called when an error occurs during service
	 * execution.
	 */
	public static final String METHOD_ONERROR = "_OnError";

	/**
	 * The ID name used for accessing the configured {@link GenericAPI}
	 */
	public static final String INITPARAM_ID = "id";

	/**
	 * The service method that's called when the servlet is executed via service
	 * request.
	 */
	public static final String METHOD_ONSERVICE = "_OnService";

	/**
	 * The optional dispatch name
	 */
	public static final String ARG_NAME = "_name";

	/**
	 * The default id used to access the {@link GenericAPI}.
	 */
	public static final String DEFAULT_OBJECTID = "HTTP";

	/**
	 * The exception that was raised during handling
	 */
	protected static final String ARG_EXCEPTION = "_exception";

	/**
	 * A {@link IParameters} instance holding servlet dependent parameters.
	 */
	protected static final String ARG_PARAMS = "_params";

	/**
	 * The request object
	 */
	protected static final String ARG_REQUEST = "_request";

	/**
	 * The response object
	 */
	protected static final String ARG_RESPONSE = "_response";

	/**
	 * The local servlet itself.
	 * 
	 * This is to be used for accessing servlet api and auxiliary servlet
	 * methods.
	 */
	public static final String ARG_SERVLET = "_servlet";

	/**
	 * A locator for uploaded files
	 */
	protected static final String ARG_UPLOAD = "_upload";

	/**
	 * The default logger for this package
	 */
	private static final ILogger Log = PACKAGE.Log;

	// TODO consider storage per session, thread etc.
	private static final String TEMP_ARGS = "com.rentatix.api.args";

	/**
	 * The argument name used to store the request content parameter. The
	 * default is "document".
	 */
	public static final String INITPARAM_ARGNAMECONTENT = "argnameContent";

	/**
	 * The argument name used to store the file attachments.
	 * 
	 * The default is "attachments".
	 */
	public static final String INITPARAM_ARGNAMEATTACHMENTS = "argnameAttachments";

	/**
	 * Null until basicInit succeeds; invoke() fails with NullPointerException before then.
	 */
	private GenericAPI invoker;

	private String id = null;
	private String argnameContent = "document";
	private String argnameAttachments = "attachments";

	public GenericAPIServlet() {
		super();
	}

	/**
	 * A GenericAPI without _OnDestroy is normal; its absence is logged only at debug level, and
	 * other failures are logged and swallowed.
	 */
	protected void basicDestroy() {
		try {
			invoke(METHOD_ONDESTROY, createArgs(null, null));
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "method _OnDestroy not found");
		} catch (Exception e) {
			log("error destroying servlet", e);
		}
	}

	/**
	 * Initialize the servlet and establish the {@link GenericAPI}.
	 * 
	 * @param config
	 *            The servlet config object
	 * @throws ServletException
	 *             Init error
	 */
	protected void basicInit(ServletConfig config) throws ServletException {
		try {
			// The API is looked up by id, "HTTP" unless the id init parameter was given.
			invoker = GenericAPITools.getGenericAPI(getId());
			invoke(METHOD_ONINIT, createArgs(null, null));
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "method _OnInit not found");
		} catch (MethodException e) {
			// A ServletException raised inside _OnInit is passed on unchanged; any other cause is
			// wrapped, and the message is taken from the cause.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof ServletException) {
				throw (ServletException) cause;
			}
			throw new ServletException(cause.getMessage(), cause);
		} catch (IOException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	protected Object basicService(CommonServletRequest request,
			CommonServletResponse response) throws Exception {
		Object object = null;
		Trace.get().sample(Level.DEBUG, "service create arguments");
		IArgs args = createArgs(request, response);
		// The "_name" argument picks the method; for example "_name=save" calls "save" whatever
		// the path.
		String methodName = (String) args.get(ARG_NAME);
		if (StringTools.isEmpty(methodName)) {
			// Without "_name", the path info selects the method, so "/save" calls "save".
			methodName = URLTools.withoutLeadingSeparator(request.getPathInfo());
		}
		// An empty method name is passed as null so the GenericAPI handles it as no name.
		if (StringTools.isEmpty(methodName)) {
			methodName = null;
		}
		// Lifecycle hooks are called by the servlet itself and cannot be selected by a request.
		if (METHOD_ONINIT.equals(methodName) || METHOD_ONDESTROY.equals(methodName)
				|| METHOD_ONERROR.equals(methodName)) {
			throw new ServletException("method not callable: " + methodName);
		}
		Trace.get().sample(Level.INFO, "service perform call");
		try {
			object = invoke(methodName, args);
		} catch (MethodException e) {
			// The method's own exception is rethrown so handleError receives the real cause.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
		return object;
	}

	/**
	 * Same argument layout as FunctorServlet.createArgs, but with no cast of the request.
	 */
	protected IArgs createArgs(CommonServletRequest request,
			CommonServletResponse response) throws ServletException,
			IOException {
		Args args = Args.create();
		Object object = null;
		if (request != null) {
			request.setAttribute(TEMP_ARGS, args);
			String[] parameterNames = getParameterNames(request);
			for (int i = 0; i < parameterNames.length; i++) {
				ArgTools.putPath(args, parameterNames[i], ServletTools
						.getRequestParameterObject(request, parameterNames[i],
								null));
			}
			args.put(ARG_REQUEST, request);
			args.put(ARG_RESPONSE, response);
			args.put(ARG_PARAMS, getParameters(request));
			ILocator locator = getLocator(request);
			args.put(ARG_UPLOAD, locator);
			if (args.get(argnameContent) == null) {
				args.put(argnameContent, locator);
			}
			if (args.get(argnameAttachments) == null) {
				Attachment[] attachments = AttachmentTools.getAttachments();
				args.put(argnameAttachments, attachments);
			}
		}
		ServletEvent event = new ServletEvent(this, object);
		args.put("event", FacadeTools.createFacade(event));
		args.put("jEvent", event);
		args.put(ARG_SERVLET, this);
		return args;
	}

	public String getArgnameAttachments() {
		return argnameAttachments;
	}

	public String getArgnameContent() {
		return argnameContent;
	}

	/**
	 * @return The id used to access the {@link GenericAPI} implementation for
	 *         this servlet.
	 */
	public String getId() {
		// Null means no id was configured, so the default is used.
		if (id == null) {
			return DEFAULT_OBJECTID;
		}
		return id;
	}

	/**
	 * @return The {@link GenericAPI} implementation for this servlet
	 */
	protected GenericAPI getInvoker() {
		return invoker;
	}

	@Override
	protected void handleError(CommonServletRequest request,
			CommonServletResponse response, Throwable e) throws IOException,
			ServletException {
		// An exception is put in the arguments before calling _OnError, overriding any request
		// parameter of that name.
		try {
			IArgs args = createArgs(request, response);
			args.put(ARG_EXCEPTION, e);
			Object result = invoke(METHOD_ONERROR, args);
			reply(request, response, result);
		} catch (MethodNotFoundException ex) {
			super.handleError(request, response, e);
		} catch (MethodException ex) {
			super.handleError(request, response, ex);
		}
	}

	/**
	 * Invoke the method <code>methodName</code> on the {@link GenericAPI}.
	 * 
	 * @param methodName
	 *            The method name
	 * @param args
	 *            The argument set
	 * 
	 * @return The method result
	 * 
	 * @throws MethodException
	 */
	protected Object invoke(String methodName, IArgs args)
			throws MethodException {
		return invoker.invoke(methodName, args);
	}

	@Override
	protected void localInit(ServletConfig config) throws ServletException {
		super.localInit(config);
		// Read before basicInit needs getId(); empty values keep the default and set values are
		// trimmed.
		String tempId = config.getInitParameter(INITPARAM_ID);
		if (!StringTools.isEmpty(tempId)) {
			id = tempId.trim();
		}
		String tempArgnameContent = config.getInitParameter(INITPARAM_ARGNAMECONTENT);
		if (!StringTools.isEmpty(tempArgnameContent)) {
			argnameContent= tempArgnameContent.trim();
		}
		String tempArgnameArgnameAttachments = config.getInitParameter(INITPARAM_ARGNAMEATTACHMENTS);
		if (!StringTools.isEmpty(tempArgnameArgnameAttachments)) {
			argnameAttachments= tempArgnameArgnameAttachments.trim();
		}
	}

	@Override
	protected void release(CommonServletRequest request,
			CommonServletResponse response) throws IOException {
		IArgs args = (IArgs) request.getAttribute(TEMP_ARGS);
		if (args != null) {
		}
		super.release(request, response);
	}

	public void setArgnameAttachments(String argnameAttachments) {
		this.argnameAttachments = argnameAttachments;
	}

	public void setArgnameContent(String argnameContent) {
		this.argnameContent = argnameContent;
	}
	/**
	 * Set the id of the {@link GenericAPI} to be used by this servlet.
	 * 
	 * @param id
	 *            The new instance id to be used by this servlet.
	 */
	public void setId(String id) {
		// Takes effect only if set before basicInit looks up the API.
		this.id = id;
	}

}
