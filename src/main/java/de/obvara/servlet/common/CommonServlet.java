package de.obvara.servlet.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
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

import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

/**
 * A base servlet: {@link #localInit(ServletConfig)} then {@link #basicInit(ServletConfig)} on
 * init, {@link #basicService} per request (its result is written by {@link #reply} unless the
 * servlet wrote the response itself), {@link #handleError} on failure, {@link #release} always,
 * {@link #basicDestroy()} on destroy.
 */
public abstract class CommonServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected static final String MIMETYPE_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$

	private IStringEvaluator templateEvaluator;

	protected CommonServlet() {
		super();
	}

	protected void basicDestroy() {
		// nothing by default
	}

	protected void basicInit(ServletConfig config) throws ServletException {
		// nothing by default
	}

	protected abstract Object basicService(CommonServletRequest request, CommonServletResponse response)
			throws Exception;

	/**
	 * The evaluator of the expressions in templates: "servlet" (init parameters, name) and
	 * "context" (the servlet context) beside the global expressions.
	 */
	protected MapResolver createExpressionEvaluator() {
		MapResolver evaluator = new MapResolver(true);
		evaluator.put("servlet", new ServletResolver(this)); //$NON-NLS-1$
		evaluator.put("context", new ServletContextResolver(getServletContext())); //$NON-NLS-1$
		return evaluator;
	}

	protected CommonServletRequest createRequest(HttpServletRequest request) {
		// An already wrapped request is reused rather than wrapped twice.
		return request instanceof CommonServletRequest ? (CommonServletRequest) request
				: new CommonServletRequest(request);
	}

	protected CommonServletResponse createResponse(HttpServletResponse response) {
		// Reusing the wrapper keeps a single replied flag for the response.
		return response instanceof CommonServletResponse ? (CommonServletResponse) response
				: new CommonServletResponse(response);
	}

	@Override
	public void destroy() {
		basicDestroy();
		super.destroy();
	}

	/**
	 * The upload of the request (see {@link ServletTools#createUploadLocator}).
	 */
	public ILocator getLocator(HttpServletRequest request) throws IOException {
		return ServletTools.createUploadLocator(request, null);
	}

	/**
	 * The evaluator of templates ("${servlet.name}", "${context.realPath}", ...).
	 */
	public synchronized IStringEvaluator getTemplateEvaluator() {
		// Built once per servlet on first use; the method lock guards that creation.
		if (templateEvaluator == null) {
			templateEvaluator = TaggedStringEvaluator.decorate(createExpressionEvaluator(), ExpressionEvaluator.get());
		}
		return templateEvaluator;
	}

	/**
	 * A parameter: a multipart form field's value, a multipart file's bare name, else the plain
	 * parameter.
	 */
	protected String getParameter(ServletRequest request, String key) {
		try {
			// Multipart parts win over plain parameters of the same name; the first matching part
			// counts.
			List<FileItem> items = ServletTools.getMultipartItems(request);
			if (items != null) {
				for (FileItem item : items) {
					if (key.equals(item.getFieldName())) {
						if (item.isFormField()) {
							return item.getString();
						}
						String name = item.getName();
						// Only the bare file name: "C:\docs\a.pdf" and "docs/a.pdf" both give
						// "a.pdf".
						return name == null ? null : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
					}
				}
			}
		} catch (IOException e) {
			// use the plain parameters
		}
		return request.getParameter(key);
	}

	/**
	 * The names of the plain and the multipart parameters.
	 */
	protected String[] getParameterNames(ServletRequest request) {
		// Plain parameters first, then multipart fields, each name once.
		Set<String> names = new LinkedHashSet<>(request.getParameterMap().keySet());
		try {
			List<FileItem> items = ServletTools.getMultipartItems(request);
			if (items != null) {
				for (FileItem item : items) {
					names.add(item.getFieldName());
				}
			}
		} catch (IOException e) {
			// use the plain parameters
		}
		// a part without a name (a body that is no form) is no parameter
		names.remove(null);
		return names.toArray(new String[names.size()]);
	}

	protected Map<String, String> getParameters(ServletRequest request) {
		// Values as getParameter returns them, so a multipart part wins a clash.
		Map<String, String> result = new HashMap<>();
		for (String name : getParameterNames(request)) {
			result.put(name, getParameter(request, name));
		}
		return result;
	}

	/**
	 * Default error handling: log and answer status 500 with the message (if the response is
	 * still open).
	 */
	protected void handleError(CommonServletRequest request, CommonServletResponse response, Throwable e)
			throws IOException, ServletException {
		log("error serving request", e); //$NON-NLS-1$
		if (!response.isCommitted()) {
			// reset drops buffered output and headers before the error page; a committed response
			// only gets the log entry.
			response.reset();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init first, so getServletConfig and getServletContext work in localInit and
		// basicInit.
		super.init(config);
		localInit(config);
		basicInit(config);
	}

	/**
	 * Read the init parameters of this class.
	 */
	protected void localInit(ServletConfig config) throws ServletException {
		// nothing by default
	}

	/**
	 * Delete the temporary upload of the request, if any.
	 */
	protected void release(CommonServletRequest request, CommonServletResponse response) throws IOException {
		Object temp = request.getAttribute(ServletTools.ATTR_DELETELOCATOR);
		if (temp instanceof ILocator) {
			// Removed before the delete, so a second release deletes nothing.
			request.removeAttribute(ServletTools.ATTR_DELETELOCATOR);
			((ILocator) temp).delete();
		}
	}

	/**
	 * Write the result: a customizer first sets up the response; a locator (or locator support),
	 * byte array or stream is copied, anything else written as UTF-8 text.
	 */
	protected void reply(CommonServletRequest request, CommonServletResponse response, Object result)
			throws IOException {
		// The customizer runs before anything is written, even when it is the whole result; a
		// customizer that is nothing else writes no body.
		if (result instanceof IResponseCustomizer) {
			((IResponseCustomizer) result).customize(response);
		}
		// A null result sends no body, only what a customizer set.
		if (result == null) {
			response.flushBuffer();
			return;
		}
		if (result instanceof ILocatorSupport) {
			result = ((ILocatorSupport) result).getLocator();
		}
		// A type is chosen only when neither the servlet nor a customizer set one.
		if (response.getContentType() == null) {
			response.setContentType(result instanceof ILocator || result instanceof byte[] || result instanceof InputStream
					? "application/octet-stream" : MIMETYPE_TEXT_PLAIN + "; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		OutputStream out = response.getOutputStream();
		if (result instanceof ILocator) {
			try (InputStream in = ((ILocator) result).getInputStream()) {
				in.transferTo(out);
			}
		} else if (result instanceof InputStream) {
			// A stream result is closed after the copy.
			try (InputStream in = (InputStream) result) {
				in.transferTo(out);
			}
		} else if (result instanceof byte[]) {
			out.write((byte[]) result);
		} else if (!(result instanceof IResponseCustomizer)) {
			out.write(String.valueOf(result).getBytes(StandardCharsets.UTF_8));
		}
		response.flushBuffer();
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		CommonServletRequest request = createRequest(req);
		CommonServletResponse response = createResponse(resp);
		try {
			Object result = basicService(request, response);
			// The reply is skipped once basicService took the output stream or writer.
			if (!response.isReplied()) {
				reply(request, response, result);
			}
		} catch (Exception e) {
			handleError(request, response, e);
		} finally {
			// Upload cleanup runs even when handleError throws.
			release(request, response);
		}
	}
}
