/*
 * Serves XML-RPC over HTTP POST. doPost parses the body into an XmlRpcRequest, dispatches the
 * method name and raw parameters to invoke, and writes either the marshaled result as one param or
 * a fault struct. The server object comes from createServer once, during init, and every request
 * shares it.
 */
package de.obvara.tools.xmlrpc.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.xmlrpc.kernel.RawXmlWriter;
import de.obvara.tools.xmlrpc.kernel.XmlRpcException;
import de.obvara.tools.xmlrpc.kernel.XmlRpcRequest;

/**
 * An XML-RPC server as servlet: a POST carries a methodCall, which is handed to the server
 * object from {@link #createServer()} (an {@link IInvocationSupport} gets the name and the
 * parameters as indexed args, any other object has its public method of that name and
 * parameter count called); the result or the failure is answered as methodResponse.
 */
public abstract class XmlRpcServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public static final String CONTENT_TYPE = "text/xml";

	/**
	 * Transient, so it is left out if the servlet is serialized. It is null before init or when
	 * createServer returns null; in that case each call is answered with a no server fault.
	 */
	private transient Object server;

	/**
	 * The object whose methods are called.
	 */
	public abstract Object createServer();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		XmlRpcRequest request = new XmlRpcRequest();
		Object result;
		Throwable failure = null;
		// The request stream is closed once parsing and the call are done. Parameters reach invoke
		// unconverted, as the handler produced them (Integer, String, LinkedHashMap, ArrayList and
		// so on).
		try (InputStream is = req.getInputStream()) {
			request.parse(is);
			if (request.getMethodName() == null || request.getMethodName().isEmpty()) {
				throw new XmlRpcException(0, "methodName missing");
			}
			result = invoke(request.getMethodName(), request.getParams());
		} catch (SAXException e) {
			result = null;
			failure = new XmlRpcException(0, "invalid XML-RPC request: " + e.getMessage(), e);
		} catch (InvocationTargetException e) {
			result = null;
			// The target method's own exception is reported, not the reflective wrapper.
			failure = e.getCause() == null ? e : e.getCause();
		} catch (Exception e) {
			// Everything else is reported as is, including IOException, a missing method name, or
			// an argument type mismatch from Method.invoke.
			result = null;
			failure = e;
		}
		// The whole response is built in memory first, so its byte length can be set as
		// Content-Length before any byte is sent.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		RawXmlWriter writer = new RawXmlWriter(bos, "UTF-8");
		writer.startElement("methodResponse");
		if (failure == null) {
			writer.startElement("params");
			writer.startElement("param");
			writer.writeObject(XmlRpcMarshaling.marshal(result));
			writer.endElement("param");
			writer.endElement("params");
		} else {
			log("XML-RPC call failed", failure);
			writeFault(writer, failure);
		}
		writer.endElement("methodResponse");
		writer.flush();
		// Faults are also answered with status 200, since they are reported inside the body.
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentType(CONTENT_TYPE + "; charset=UTF-8");
		resp.setContentLength(bos.size());
		bos.writeTo(resp.getOutputStream());
	}

	public Object getServer() {
		return server;
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		server = createServer();
	}

	/**
	 * Calls the method on the server object.
	 */
	protected Object invoke(String methodName, List<Object> params) throws Exception {
		Object target = getServer();
		if (target == null) {
			throw new XmlRpcException(0, "no server");
		}
		if (target instanceof IInvocationSupport) {
			return ((IInvocationSupport) target).invoke(methodName,
					Args.createIndexed(params.toArray()));
		}
		// Takes the first public method, inherited ones included, whose name and parameter count
		// match, skipping those declared by Object. getMethods returns methods in no fixed order,
		// so among overloads with the same parameter count the chosen one is not determined.
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(methodName)
					&& method.getParameterCount() == params.size()
					&& method.getDeclaringClass() != Object.class) {
				return method.invoke(target, params.toArray());
			}
		}
		throw new XmlRpcException(0, "method '" + methodName + "' not found");
	}

	protected void writeFault(RawXmlWriter writer, Throwable failure) throws IOException {
		// Only an XmlRpcException carries its own code; other throwables get 0. A null message
		// falls back to toString, e.g. a bare NullPointerException gives
		// java.lang.NullPointerException.
		int code = failure instanceof XmlRpcException ? ((XmlRpcException) failure).getCode() : 0;
		String message = failure.getMessage() == null ? failure.toString() : failure.getMessage();
		Map<String, Object> fault = new LinkedHashMap<>();
		fault.put("faultCode", Integer.valueOf(code));
		fault.put("faultString", message);
		writer.startElement("fault");
		writer.writeObject(fault);
		writer.endElement("fault");
	}
}
