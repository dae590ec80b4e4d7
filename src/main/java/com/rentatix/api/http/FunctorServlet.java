package com.rentatix.api.http;

import de.obvara.servlet.common.CommonServlet;
import de.obvara.servlet.common.CommonServletRequest;
import de.obvara.servlet.common.CommonServletResponse;
import de.obvara.servlet.common.ServletTools;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A base class servlet implementation that uses functors as target dispatching
 * and result handling.
 * 
 * To derive a concrete servlet from this base class you have to implement the
 * following methods:
 * <ul>
 * <li>{@link #getDestroyFunctor()} - the functor being executed when the servlet
 * is destroyed {@link #destroy()}</li>
 * <li>{@link #getInitFunctor()} - the functor being executed when the servlet
 * is initialized {@link #init(javax.servlet.ServletConfig)}</li>
 * <li>{@link #getServiceFunctor()} - the functor being executed when the
 * servlet is executed {@link #service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}</li>
 * <li>{@link #getErrorFunctor()} - the functor being executed if an exception
 * occurs during service.</li>
 * </ul>
 * 
 */
public abstract class FunctorServlet extends CommonServlet {

	// TODO consider storage per session, thread etc.
	private static final String TEMP_ARGS = "com.rentatix.api.args";

	/**
	 * Set only for the error functor, holding the Throwable raised during service.
	 */
	protected static final String ARG_EXCEPTION = "_exception";

	protected static final String ARG_PARAMS = "_params";

	protected static final String ARG_REQUEST = "_request";

	protected static final String ARG_RESPONSE = "_response";

	/**
	 * The name for the local servlet
	 */
	public static final String ARG_SERVLET = "_servlet";

	protected static final String ARG_UPLOAD = "_upload";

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

	private String argnameContent = "document";
	private String argnameAttachments = "attachments";

	/**
	 * Subclasses supply the four functors; any of them may be null, and a null one is skipped.
	 */
	protected FunctorServlet() {
		super();
	}

	/**
	 * Failures of the destroy functor are logged and swallowed so shutdown always completes.
	 */
	protected void basicDestroy() {
		IFunctor destroyFunctor = getDestroyFunctor();
		if (destroyFunctor != null) {
			try {
				// Outside a request the arguments hold only the event entries and the servlet
				// itself.
				perform(destroyFunctor, createFunctorCall(createArgs(null, null)));
			} catch (Exception e) {
				log("error destroying servlet", e);
			}
		}
	}

	protected void basicInit(ServletConfig config) throws ServletException {
		IFunctor initFunctor = getInitFunctor();
		if (initFunctor != null) {
			try {
				perform(initFunctor, createFunctorCall(createArgs(null, null)));
			} catch (Exception e) {
				// Any failure of the init functor makes the container treat the servlet as
				// unavailable.
				throw new ServletException(e);
			}
		}
	}

	/**
	 * With no service functor the result is null.
	 */
	protected Object basicService(CommonServletRequest request,
			CommonServletResponse response) throws Exception {
		Object result = null;
		Trace.get().sample(Level.DEBUG, "service create arguments");
		IFunctorCall call = createFunctorCall(createArgs(request, response));
		IFunctor serviceFunctor = getServiceFunctor();
		Trace.get().sample(Level.INFO, "service perform call");
		if (serviceFunctor != null) {
			result = perform(serviceFunctor, call);
		}
		return result;
	}

	protected IArgs createArgs(ServletRequest request,
			ServletResponse response) throws ServletException, IOException {
		Args args = Args.create();
		Object object = null;
		if (request != null) {
			// The arguments are stored on the request so release() can find them for this request.
			request.setAttribute(TEMP_ARGS, args);
			String[] parameterNames = getParameterNames(request);
			for (int i = 0; i < parameterNames.length; i++) {
				// Parameter names are applied as paths, so a dotted name may build nested
				// arguments rather than a flat key.
				ArgTools.putPath(args, parameterNames[i], ServletTools
						.getRequestParameterObject(request,
								parameterNames[i], null));
			}
			args.put(ARG_REQUEST, request);
			args.put(ARG_RESPONSE, response);
			args.put(ARG_PARAMS, getParameters(request));
			// The cast assumes an HTTP request; another request type fails with
			// ClassCastException.
			ILocator locator = getLocator((HttpServletRequest) request);
			args.put(ARG_UPLOAD, locator);
			// A request parameter with the configured content name takes precedence over the
			// upload locator.
			if (args.get(argnameContent) == null) {
				args.put(argnameContent, locator);
			}
			// Attachments are filled in only when no parameter already uses that name.
			if (args.get(argnameAttachments) == null) {
				Attachment[] attachments = AttachmentTools.getAttachments();
				args.put(argnameAttachments, attachments);
			}
		}
		// The event target is always null here.
		ServletEvent event = new ServletEvent(this, object);
		args.put("event", FacadeTools.createFacade(event));
		args.put("jEvent", event);
		args.put(ARG_SERVLET, this);
		return args;
	}

	/**
	 * @param args
	 * @return The call to be invoked.
	 */
	protected IFunctorCall createFunctorCall(IArgs args) {
		return new FunctorCall(this, args);
	}

	public String getArgnameAttachments() {
		return argnameAttachments;
	}

	public String getArgnameContent() {
		return argnameContent;
	}

	/**
	 * @return Returns the destroyFunctor.
	 */
	protected abstract IFunctor getDestroyFunctor();

	/**
	 * @return The functor to be invoked if a call to the service method throws
	 *         an exception.
	 */
	protected abstract IFunctor getErrorFunctor();

	/**
	 * @return Returns the initFunctor.
	 */
	protected abstract IFunctor getInitFunctor();

	/**
	 * @return Returns the serviceFunctor.
	 */
	protected abstract IFunctor getServiceFunctor();

	@Override
	protected void handleError(CommonServletRequest request,
			CommonServletResponse response, Throwable e) throws IOException,
			ServletException {
		IFunctor errorFunctor = getErrorFunctor();
		// Without an error functor, the default error handling applies.
		if (errorFunctor == null) {
			super.handleError(request, response, e);
			return;
		}
		try {
			IArgs args = createArgs(request, response);
			// Added after createArgs, so it overrides any request parameter named "_exception".
			args.put(ARG_EXCEPTION, e);
			Object result = perform(errorFunctor, createFunctorCall(args));
			reply(request, response, result);
		} catch (Exception ex) {
			// If the error functor itself fails, the default handling reports that new exception,
			// not the original one.
			super.handleError(request, response, ex);
		}
	}

	@Override
	protected void localInit(ServletConfig config) throws ServletException {
		super.localInit(config);
		String tempArgnameContent = config.getInitParameter(INITPARAM_ARGNAMECONTENT);
		// Empty values keep the defaults "document" and "attachments"; set values are trimmed.
		if (!StringTools.isEmpty(tempArgnameContent)) {
			argnameContent= tempArgnameContent.trim();
		}
		String tempArgnameArgnameAttachments = config.getInitParameter(INITPARAM_ARGNAMEATTACHMENTS);
		if (!StringTools.isEmpty(tempArgnameArgnameAttachments)) {
			argnameAttachments= tempArgnameArgnameAttachments.trim();
		}
	}

	/**
	 * @param functor
	 * @param call
	 * @return The result of the functor
	 * @throws Exception
	 */
	protected Object perform(IFunctor functor, IFunctorCall call)
			throws Exception {
		// A FunctorExecutionException is unwrapped so callers see the original exception; a cause
		// that is an Error is not rethrown, and the wrapper is thrown instead.
		try {
			return functor.perform(call);
		} catch (FunctorExecutionException e) {
			// unwrap wrapping of exceptions
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
	}

	@Override
	protected void release(CommonServletRequest request,
			CommonServletResponse response) throws IOException {
		IArgs args = (IArgs) request.getAttribute(TEMP_ARGS);
		// The stored arguments are looked up but nothing is released here.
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
}
