package com.rentatix.uls.servlet.base;

import de.obvara.servlet.common.IResponseCustomizer;
import de.obvara.servlet.common.ServletContextResolver;
import de.obvara.servlet.common.ServletRequestAttributesResolver;
import de.obvara.servlet.common.ServletRequestParamsResolver;
import de.obvara.servlet.common.ServletRequestResolver;
import de.obvara.servlet.common.ServletResolver;
import de.obvara.servlet.common.ServletTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.result.ILiteralResult;
import de.obvara.tools.result.IStreamResult;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

/**
 * The central abstract base class for all ULS servlets.
 * 
 * <p>
 * This class provides most basic functionality. Concrete implementations will
 * provide additional functionality.
 * 
 * <p>
 * The concept for initialization and request handling is slightly different from
 * the usual servlet approach: Instead of the traditional "doGet, doPost" etc.
 * there is now an abstract functor that will be called on request / response
 * handling. Any concrete servlet implementation provides the functors for
 * init, service, error and destroy.
 * 
 */
public abstract class FunctorServlet extends HttpServlet implements IFileEnvironment, IAttributeSupport {

	/**
	 * The license feature that is used to start automation on each request.
	 */
	public static final String LICPROP_AUTOMATION_API = "account_automation_api";

	/**
	 * The servlet arguments property name that will contain the exception
	 * passed to the error handling functor
	 * 
	 */
	protected static final String ARG_EXCEPTION = "_exception";

	/**
	 * The servlet arguments property name that will contain the request
	 * parameters as a map
	 * 
	 */
	protected static final String ARG_PARAMS = "_params";

	/**
	 * The servlet arguments property name that will contain the current
	 * {@link FunctorServletRequest} request
	 * 
	 */
	protected static final String ARG_REQUEST = "_request";

	/**
	 * Argument keys beginning with "_" hold framework objects. Request parameters of the same name
	 * are overwritten, since createArgs puts these after the parameters.
	 */
	protected static final String ARG_RESPONSE = "_response";

	public static final String ARG_SERVLET = "_servlet";

	protected static final String ARG_UPLOAD = "_upload";

	/**
	 * Both defaults are templates expanded by the template evaluator; "upload_${request.id}.dat"
	 * becomes for example "upload_7.dat" for request id 7.
	 */
	public static final String DEFAULT_TEMPDIR = "${properties.java.io.tmpdir}";

	public static final String DEFAULT_TEMPFILE = "upload_${request.id}.dat";

	/**
	 * The default worker thread to be used
	 * 
	 */
	public static final String DEFAULT_WORKERTHREAD = "None";

	/**
	 * The name of the "monitor" init parameter.
	 * 
	 * <p>
	 * This parameter may be used to assign a non default monitor to the
	 * servlet. The servlet will attach and detach the monitor for any request.
	 * 
	 */
	public static final String INITPARAM_MONITOR = "monitor";

	/**
	 * The name of the "tempdir" init parameter.
	 * 
	 * <p>
	 * The name of the tempdir value that will be used to intialize servlets
	 * default tempdir. If undefined (default), the context provided tempdir or
	 * the system tempdir is used. The value may contain expressions.
	 * 
	 */
	public static final String INITPARAM_TEMPDIR = "tempdir";

	/**
	 * The name of the "tempfile" init parameter.
	 * 
	 * <p>
	 * The template for the name of the temporary upload file. It may contain
	 * expressions.
	 * 
	 */
	public static final String INITPARAM_TEMPFILE = "tempfile";

	/**
	 * The name of the "workerThread" init parameter.
	 * 
	 * <p>
	 * Whether the servlet request should be performed by a worker thread. The
	 * values handled are "invokeLater" and "invokeNow"; any other value
	 * performs the request directly.
	 * 
	 */
	public static final String INITPARAM_WORKERTHREAD = "workerThread";

	protected static final String MIMETYPE_TEXT_PLAIN = "text/plain";

	public static final String PARAM_TEMPFILE = "tempfile";

	/**
	 * the property name that will be used to store a reference to a temporary
	 * file that must be deleted on request finish.
	 * 
	 */
	public static final String TEMP_DELETELOCATOR = "_de.obvara.uls.deletelocator";

	/**
	 * the property name that will be used to store a reference a temporary file
	 * 
	 */
	public static final String TEMP_LOCATOR = "_de.obvara.uls.locator";

	/**
	 * the property name that will be used to access the substitution
	 * properties
	 * 
	 */
	public static final String VAR_PROPERTIES = "properties";

	protected static final String WORKER_INVOKE_LATER = "invokeLater";

	protected static final String WORKER_INVOKE_NOW = "invokeNow";

	/**
	 * counter is read and incremented only inside a synchronized block on lock.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private int counter = 0;

	private String defaultTempDir = DEFAULT_TEMPDIR;

	private String defaultTempFile = DEFAULT_TEMPFILE;

	private Object lock = new Object();

	private IMonitor monitor;

	private IStringEvaluator templateEvaluator;

	private String workerThread;

	private String tempFileName = DEFAULT_TEMPFILE;

	private File tempDir = null;

	@Override
	public void destroy() {
		super.destroy();
		if (monitor != null) {
			monitor.reset();
		}
		// The monitor is reset before the destroy functor runs. Errors from that functor are only
		// logged, so destroy always completes.
		IFunctor destroyFunctor = getDestroyFunctor();
		if (destroyFunctor != null) {
			try {
				perform(destroyFunctor, createFunctorCall(createArgs(null, null)));
			} catch (Exception e) {
				log("error destroying servlet", e);
			}
		}
	}

	protected IFunctorCall createFunctorCall(IArgs args) {
		return new FunctorCall(new Object(), args);
	}

	protected abstract IFunctor getDestroyFunctor();

	protected abstract IFunctor getErrorFunctor();

	protected abstract IFunctor getInitFunctor();

	protected abstract IFunctor getServiceFunctor();

	/**
	 * Template for the temporary upload file name; an empty or missing init parameter falls back
	 * to the default.
	 */
	protected void basicInit(ServletConfig config) throws ServletException {
		tempFileName = config.getInitParameter(INITPARAM_TEMPFILE);
		if (StringTools.isEmpty(tempFileName)) {
			tempFileName = DEFAULT_TEMPFILE;
		}
		// determine a reasonable temp directory. If a specific one is
		// configured inside the context, use this. If not, we will
		// use the system tempdir
		tempDir = (File) getServletContext().getAttribute("javax.servlet.context.tempdir");
		// Temp directory precedence: the "tempdir" init parameter, then the container's context
		// temp dir, then java.io.tmpdir.
		if (tempDir == null) {
			tempDir = new File(System.getProperty("java.io.tmpdir"));
		}
		// allow to overwrite this with parameter. Param can contain system
		// properties expressions
		String tempdir = config.getInitParameter(INITPARAM_TEMPDIR);
		if (!StringTools.isEmpty(tempdir)) {
			try {
				// If evaluation fails, the raw string, expressions included, is used as the path.
				tempdir = (String) getTemplateEvaluator().evaluate(tempdir, Args.create());
			} catch (EvaluationException e) {
				// ignore
			}
			tempDir = new File(FileTools.trimPath(tempdir));
		}
		String monitorId = config.getInitParameter(INITPARAM_MONITOR);
		if (StringTools.isEmpty(monitorId)) {
			monitor = MonitorTools.getMonitor(getDefaultMonitorId());
		} else {
			monitor = MonitorTools.getMonitor(monitorId);
		}
	}

	/**
	 * The template evaluation will allow to evaluate certain tokens like
	 * servlet.xxx or context.xxx to calculate file names on the fly.
	 */
	protected MapResolver createExpressionEvaluator() {
		// "servlet" and "context" are the roots that templates can reference, for example
		// ${context.xxx}.
		MapResolver evaluator = new MapResolver(true);
		evaluator.put("servlet", new ServletResolver(this));
		evaluator.put("context", new ServletContextResolver(getServletContext()));
		return evaluator;
	}

	/*
	 * should be called in try...finally block
	 */
	protected IArgs createArgs(FunctorServletRequest request, FunctorServletResponse response) throws ServletException,
			IOException {
		// Request parameters are added first, so the reserved "_" keys and "_servlet" override any
		// parameter that has the same name.
		Args args = Args.create();
		if (request != null) {
			String[] paramNames = getParameterNames(request);
			for (int i = 0; i < paramNames.length; i++) {
				args.put(paramNames[i], getParameter(request, paramNames[i]));
			}
			args.put(ARG_REQUEST, request);
			args.put(ARG_RESPONSE, response);
			args.put(ARG_PARAMS, getParameters(request));
			// Builds an upload locator on every request, including requests that carry no file.
			args.put(ARG_UPLOAD, getLocator(request));
		}
		args.put(ARG_SERVLET, this);
		return args;
	}

	/**
	 * Returns a bare file name: getFileName strips directory parts, so a request value such as
	 * "a/b/x.pdf" becomes "x.pdf".
	 */
	protected String createFileName(HttpServletRequest request) throws IOException {
		String tempName = request.getParameter(PARAM_TEMPFILE);
		if (!StringTools.isEmpty(tempName)) {
			// a name given with the request is taken literally
			return FileTools.getFileName(FileTools.trimPath(tempName));
		}
		tempName = getTempFileName();
		Args args = Args.create();
		args.put("request", new ServletRequestResolver(request));
		args.put("params", new ServletRequestParamsResolver(request));
		args.put("attributes", new ServletRequestAttributesResolver(request));
		try {
			// If evaluation fails, the unexpanded template is used as the name.
			tempName = (String) getTemplateEvaluator().evaluate(tempName, args);
		} catch (EvaluationException e) {
			// ignore
		}
		return FileTools.getFileName(FileTools.trimPath(tempName));
	}

	/**
	 * The evaluator used for templates like the temporary file name.
	 * 
	 * @return The template evaluator
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		return TaggedStringEvaluator.decorate(createExpressionEvaluator(), ExpressionEvaluator.get());
	}

	@Override
	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public File getBaseDir() {
		return new File(getServletContext().getRealPath("/"));
	}

	/**
	 * Example: context "uls" and servlet "upload" give the monitor id "uls.upload".
	 */
	protected String getDefaultMonitorId() {
		StringBuilder builder = new StringBuilder();
		builder.append(getServletContext().getServletContextName());
		builder.append(".");
		builder.append(getServletConfig().getServletName());
		return builder.toString();
	}

	public ILocator getLocator(HttpServletRequest request) throws IOException {
		return ServletTools.createUploadLocator(request, createFileName(request));
	}

	/**
	 * The servlets way to lookup a parameter: We first try to interpret the
	 * parameter as an uploaded item. If this is not possible, we will access
	 * the plain rquest parameters.
	 * 
	 * @param req
	 * @param key
	 * @return value of the given parameter key
	 */
	protected String getParameter(ServletRequest req, String key) {
		try {
			// The first multipart item whose field name matches wins. For a file item, the client
			// file name without path is returned, not its content.
			List items = ServletTools.getMultipartItems(req);
			if (items != null) {
				for (Iterator iter = items.iterator(); iter.hasNext();) {
					FileItem fileItem = (FileItem) iter.next();
					if (key.equals(fileItem.getFieldName())) {
						if (fileItem.isFormField()) {
							// ordinary parameter
							return fileItem.getString();
						} else {
							// file parameter
							String s = fileItem.getName();
							s = FileTools.getFileName(s);
							s = FileTools.trimPath(s);
							return s;
						}
					}
				}
			}
		} catch (IOException e) {
			// ignore an error that is either permanent or will show up later
		}
		return req.getParameter(key);
	}

	/**
	 * The servlets way to lookup parameter names: We first try to interpret the
	 * request as an uploaded item. If this is not possible, we will access the
	 * plain rquest parameters.
	 * 
	 * @param req
	 * @return parameter names
	 */
	protected String[] getParameterNames(ServletRequest req) {
		// Union of query or form parameter names and multipart field names; each name appears once
		// and order is unspecified.
		Set c = new HashSet(req.getParameterMap().keySet());
		try {
			List items = ServletTools.getMultipartItems(req);
			if (items != null) {
				for (Iterator iter = items.iterator(); iter.hasNext();) {
					FileItem fileItem = (FileItem) iter.next();
					c.add(fileItem.getFieldName());
				}
			}
		} catch (IOException e) {
			// ignore an error that is either permanent or will show up later
		}
		return (String[]) c.toArray(new String[c.size()]);
	}

	protected Map getParameters(ServletRequest req) {
		HashMap params = new HashMap();
		String[] names = getParameterNames(req);
		for (int i = 0; i < names.length; i++) {
			params.put(names[i], getParameter(req, names[i]));
		}
		return params;
	}

	@Override
	public File getProfileDir() {
		return getTempDir();
	}

	@Override
	public File getTempDir() {
		return tempDir;
	}

	protected String getTempFileName() {
		return tempFileName;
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
		return getBaseDir();
	}

	protected void handleError(FunctorServletRequest request, FunctorServletResponse response, Exception e)
			throws IOException, ServletException {
		// With no error functor the exception is rethrown, IOException and ServletException as
		// they are and others wrapped.
		IFunctor functor = getErrorFunctor();
		if (functor == null) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			if (e instanceof ServletException) {
				throw (ServletException) e;
			}
			throw new ServletException(e.getMessage(), e);
		}
		Args args = Args.create();
		args.put(ARG_REQUEST, request);
		args.put(ARG_SERVLET, this);
		args.put(ARG_RESPONSE, response);
		args.put(ARG_EXCEPTION, e);
		Object unknown = perform(functor, createFunctorCall(args));
		reply(request, response, unknown);
	}

	@Override
	public final void init(ServletConfig config) throws ServletException {
		super.init(config);
		basicInit(config);
		IFunctor functor = getInitFunctor();
		if (functor != null) {
			try {
				perform(functor, createFunctorCall(createArgs(null, null)));
			} catch (IOException e) {
				throw new ServletException(e);
			}
		}
	}

	protected final void basicService(HttpServletRequest req, HttpServletResponse resp) throws IOException,
			ServletException {
		// The monitor is detached and release runs in finally, even when handleError throws again.
		monitor.attach();
		Object expire = null;
		IArgs args = null;
		Object reply = null;
		FunctorServletRequest request = new FunctorServletRequest(req);
		FunctorServletResponse response = new FunctorServletResponse(resp);
		try {
			// expire may still be null if startAutomation throws; stopAutomation then gets null.
			expire = LicenseEnvironment.get().startAutomation(LICPROP_AUTOMATION_API);
			Trace.get().sample(Level.DEBUG, "service create arguments");
			args = createArgs(request, response);
			IFunctorCall call = createFunctorCall(args);
			IFunctor functor = getServiceFunctor();
			Trace.get().sample(Level.INFO, "service perform call");
			if (functor != null) {
				reply = perform(functor, call);
			}
			Trace.get().sample(Level.DEBUG, "service serialize reply");
			// A functor that already fetched the writer or output stream is treated as having
			// replied, and no reply is serialized on top of it.
			if (!response.isReplied()) {
				reply(request, response, reply);
			}
		} catch (Exception e) {
			handleError(request, response, e);
		} finally {
			LicenseEnvironment.get().stopAutomation(expire);
			monitor.detach();
			release(request, response, args);
		}
	}

	protected Object perform(IFunctor functor, IFunctorCall call) throws ServletException, IOException {
		try {
			return functor.perform(call);
		} catch (FunctorExecutionException e) {
			// Unwraps the functor's cause, so callers see the original IOException or
			// ServletException.
			Throwable te = e.getCause();
			if (te instanceof IOException) {
				throw (IOException) te;
			}
			if (te instanceof ServletException) {
				throw (ServletException) te;
			}
			throw new ServletException(te.getMessage(), te);
		} catch (FunctorException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	protected void release(FunctorServletRequest request, FunctorServletResponse response, IArgs args)
			throws IOException {
		ILocator temp;
		// Deletes only the locator stored under TEMP_DELETELOCATOR; the locator under TEMP_LOCATOR
		// is left in place.
		temp = (ILocator) request.getAttribute(TEMP_DELETELOCATOR);
		if (temp != null) {
			temp.delete();
		}
	}

	@Override
	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Serialise an object to be returned to the client.
	 * 
	 * <p>
	 * Several serilaizers for different input object types are provided.
	 * 
	 * @param request
	 * 
	 * @param response
	 * 
	 * @param o
	 * @throws IOException
	 */
	public void reply(FunctorServletRequest request, FunctorServletResponse response, Object o) throws IOException {
		// The customizer runs first, so a content type it sets takes precedence over the
		// IMimeTypeSupport type and text/plain.
		if (o instanceof IResponseCustomizer) {
			((IResponseCustomizer) o).customize(response);
		}
		if (response.getContentType() == null) {
			String contenttype = MIMETYPE_TEXT_PLAIN;
			if (o instanceof IMimeTypeSupport) {
				contenttype = ((IMimeTypeSupport) o).getContentType();
			}
			response.setContentType(contenttype);
		}
		if (o instanceof IStreamResult) {
			ILocator result = ((IStreamResult) o).getLocator();
			// The length is cast to int, so results of 2 GiB or more get a wrong content length.
			response.setContentLength((int) result.getLength());
			InputStream in = null;
			OutputStream out = null;
			try {
				in = result.getInputStream();
				out = response.getOutputStream();
				StreamTools.copyStream(in, false, out, false);
			} finally {
				// Only the input stream is closed; the response stream stays open for flushBuffer.
				StreamTools.close(in);
			}
		} else {
			if (o instanceof ILiteralResult) {
				o = ((ILiteralResult) o).getValue();
			}
			if (o != null) {
				if (o instanceof ILocator) {
					ILocator result = (ILocator) o;
					response.setContentLength((int) result.getLength());
					InputStream in = null;
					OutputStream out = null;
					try {
						in = result.getInputStream();
						out = response.getOutputStream();
						StreamTools.copyStream(in, false, out, false);
					} finally {
						StreamTools.close(in);
					}
				} else if (o instanceof ILocatorSupport) {
					ILocator result = ((ILocatorSupport) o).getLocator();
					response.setContentLength((int) result.getLength());
					InputStream in = null;
					OutputStream out = null;
					try {
						in = result.getInputStream();
						out = response.getOutputStream();
						StreamTools.copyStream(in, false, out, false);
					} finally {
						StreamTools.close(in);
					}
				} else {
					OutputStream out = response.getOutputStream();
					// Other objects are written via String.valueOf using the platform default
					// charset.
					out.write(String.valueOf(o).getBytes());
				}
			}
		}
		response.flushBuffer();
	}

	@Override
	protected final void service(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		// generate a synchronously increasing request id
		synchronized (lock) {
			// Ids start at 0 and are unique per servlet instance; the "upload_${request.id}.dat"
			// template relies on them.
			request.setAttribute("de.obvara.uls.requestid", String.valueOf(counter++));
		}
		// With "invokeNow", the request runs through the Toolkit, and exceptions are captured in
		// the array and rethrown on the calling thread.
		if (WORKER_INVOKE_NOW.equals(getWorkerThread())) {
			final Exception[] e = new Exception[1];
			Toolkit.get().invokeNow(new Runnable() {

				@Override
				public void run() {
					try {
						basicService(request, response);
					} catch (Exception innerE) {
						e[0] = innerE;
					}
				}
			});
			if (e[0] != null) {
				if (e[0] instanceof IOException) {
					throw (IOException) e[0];
				}
				if (e[0] instanceof ServletException) {
					throw (ServletException) e[0];
				}
				throw new ServletException(e[0].getMessage(), e[0]);
			}
		} else if (WORKER_INVOKE_LATER.equals(getWorkerThread())) {
			// don't know how to react meaningfully
		} else {
			basicService(request, response);
		}
	}

	@Override
	public final Object setAttribute(Object key, Object object) {
		return attributes.setAttribute(key, object);
	}

	public void setWorkerThread(String workerThread) {
		this.workerThread = workerThread;
	}
}
