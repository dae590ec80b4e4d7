/*
 * An XML-RPC servlet that routes requests to a GenericAPI selected by the "id" init parameter, or
 * "XMLRPC" when that parameter is absent. createServer sets the api field and returns a handler
 * that accepts only "call" (a name) and "callArgs" (a name plus a struct or list). The handler
 * forwards the request to the API but refuses the lifecycle hook names. init reads the id and then
 * runs _OnInit through basicInit, and destroy runs _OnDestroy; both pass the servlet under
 * _servlet. basicInit and destroy use the api field, so createServer must have run before either
 * of them.
 */
package com.rentatix.api.xmlrpc;

import com.rentatix.api.GenericAPI;
import com.rentatix.api.GenericAPITools;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodInternalException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.xmlrpc.servlet.XmlRpcMarshaling;
import de.obvara.tools.xmlrpc.servlet.XmlRpcServlet;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class GenericAPIServlet extends XmlRpcServlet {

	static public final String DEFAULT_OBJECTID = "XMLRPC";

	public static final String METHOD_ONDESTROY = "_OnDestroy";

	public static final String METHOD_ONINIT = "_OnInit";

	private static final ILogger Log = PACKAGE.Log;

	private String id = null;

	private GenericAPI api;

	public static final String ARG_SERVLET = "_servlet";
	
	public static final String INITPARAM_ID = "id";

	/**
	 * Override this in more specialised clients
	 * 
	 */
	protected void basicInit(ServletConfig config) throws ServletException {
		try {
			IArgs args = Args.create();
			args.put(ARG_SERVLET, this);
			// The init hook receives only the servlet, under _servlet, and no request arguments.
			api.invoke(METHOD_ONINIT,args);
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "method _OnInit not found");
		} catch (MethodException e) {
			// A ServletException raised inside the hook is rethrown as it is; any other cause is
			// wrapped. Either way servlet initialisation fails, whereas a missing hook is only
			// logged.
			Throwable cause = (e.getCause() == null ? e : e.getCause());
			if (cause instanceof ServletException) {
				throw (ServletException) cause;
			} else {
				throw new ServletException(cause.getMessage(), cause);
			}
		}
	}

	/*
	 * @see
	 * de.obvara.tools.xmlrpc.servlet.XmlRpcServlet#createServer()
	 *
	 */
	public Object createServer() {
		api = GenericAPITools.getGenericAPI(getId());
		return new IInvocationSupport() {
			public Object invoke(String methodName, IArgs args) throws MethodException {
				String name = null;
				Object argsObject;
				if ("call".equals(methodName)) {
					// For example, call("report") gives a size-1 argument list whose first element
					// becomes the target name, and the method receives empty arguments.
					if (args.size() != 1) {
						throw new MethodInternalException(
								GenericAPIServlet.class, methodName,
								"'name' argument expected");
					}
					name = (String) args.get(0);
					argsObject = Args.create();
				} else if ("callArgs".equals(methodName)) {
					if (args.size() != 2) {
						throw new MethodInternalException(
								GenericAPIServlet.class, methodName,
								"'name' and 'args' arguments expected");
					}
					name = (String) args.get(0);
					// The second XML-RPC argument must unmarshal to an IArgs, such as a struct or
					// a list; a scalar such as an int is rejected.
					Object marshalledArgs = XmlRpcMarshaling.unmarshal(args
							.get(1));
					if (marshalledArgs instanceof IArgs) {
						argsObject = (IArgs) marshalledArgs;
					} else {
						throw new MethodInternalException(
								GenericAPIServlet.class, methodName,
								"list or struct expected");
					}
				} else {
					throw new MethodNotFoundException(GenericAPIServlet.class,
							methodName);
				}
				// Lifecycle hooks are called by the servlet itself and cannot be selected by a call.
				if (METHOD_ONINIT.equals(name) || METHOD_ONDESTROY.equals(name)) {
					throw new MethodInternalException(GenericAPIServlet.class, name,
							"method not callable");
				}
				return api.invoke(name, (IArgs) argsObject);
			}
		};
	}

	/*
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		// The superclass is destroyed first. Hook errors other than a missing method are written
		// to the servlet log and not rethrown.
		super.destroy();
		try {
			IArgs args = Args.create();
			args.put(ARG_SERVLET, this);
			api.invoke(METHOD_ONDESTROY, args);
		} catch (MethodNotFoundException e) {
			Log.log(Level.DEBUG, "method _OnDestroy not found");
		} catch (Exception e) {
			log("error destroying servlet", e);
		}
	}

	public String getId() {
		if (id == null) {
			return DEFAULT_OBJECTID;
		} else {
			return id;
		}
		
	}

	/*
	 * @see
	 * javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 * 
	 */
	public void init(ServletConfig config) throws ServletException {
		// A blank parameter is ignored and a non-blank one is trimmed, so " orders " becomes
		// "orders". The id is set before super.init, so getId already returns it from then on.
		String idParam = config.getInitParameter(INITPARAM_ID);
		if (!StringTools.isEmpty(idParam)) {
			id = idParam.trim();
		}
		super.init(config);
		basicInit(config);
	}

	public void setId(String id) {
		this.id = id;
	}

}
