/*
 * Base for APIs that route an invocation by method name. invoke calls basicInvoke, which handles
 * "connect" and "disconnect" itself and returns the METHOD_NOT_FOUND marker for any other name, so
 * an override can add further calls. invoke turns the marker into a MethodNotFoundException and
 * any APIException into a MethodExecutionException. The connected flag, set by connect and cleared
 * by disconnect, backs checkConnected and checkNotConnected.
 */
package com.rentatix.api.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;
import de.obvara.tools.reflect.MethodNotFoundException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

/**
 * Common base for APIs that dispatch invocations by method name and track
 * their connection state.
 */
public abstract class CommonAPI implements IAPI, IInvocationSupport {

	private static final ILogger Log = PACKAGE.Log;

	public static String CALL_CONNECT = "connect";

	public static String CALL_DISCONNECT = "disconnect";

	/**
	 * magic object to signal that a method is not found.
	 */
	protected static final Object METHOD_NOT_FOUND = new Object();

	private final IMessageBundle Msg = PACKAGE.Messages;

	private boolean connected;

	protected CommonAPI() {
		connected = false;
	}

	protected Object basicInvoke(String methodName, IArgs args)
			throws APIException {
		if (CALL_CONNECT.equals(methodName)) {
			connect(args);
			return null;
		}
		if (CALL_DISCONNECT.equals(methodName)) {
			disconnect();
			return null;
		}
		// The marker is compared by identity, so an added call can still return null as a real
		// result.
		return METHOD_NOT_FOUND;
	}

	protected void checkConnected() throws APIException {
		if (!connected) {
			throw new APIException(APIException.ERR_UNEXPECTED,
					"not connected");
		}
	}

	protected void checkNotConnected() throws APIException {
		if (connected) {
			throw new APIException(APIException.ERR_UNEXPECTED,
					"already connected");
		}
	}

	@Override
	public void connect(IArgs args) throws APIException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "connect\n" + ArgTools.toPrintString(args, ""));
		}
		// connect does not check the flag, so connecting twice just leaves it true.
		connected = true;
	}

	@Override
	public void disconnect() throws APIException {
		// Disconnecting while not connected throws ERR_UNEXPECTED "not connected" and leaves the
		// flag unchanged.
		checkConnected();
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "disconnect\n");
		}
		connected = false;
	}

	protected APIException errorCancel() {
		return new APIException(APIException.ERR_CANCEL,
				"Process cancelled by user.");
	}

	protected APIException errorIllegalArgument(String message) {
		return new APIException(APIException.ERR_ILLEGALARGUMENT, message);
	}

	protected APIException errorInvocation(Throwable t) {
		// Unwraps one level, so a wrapper around an IOException yields code 4 with the IOException
		// as cause.
		Throwable cause = (t.getCause() == null) ? t : t.getCause();
		return new APIException(APIException.ERR_INVOCATION, cause);
	}

	protected APIException errorIO(IOException ioe) {
		return new APIException(APIException.ERR_IO, ioe);
	}

	@Override
	public Object invoke(String methodName, IArgs args) throws MethodException {
		try {
			Object invoke = basicInvoke(methodName, args);
			if (invoke == METHOD_NOT_FOUND) {
				throw new MethodNotFoundException(methodName);
			}
			return invoke;
		} catch (APIException e) {
			// The APIException stays the cause, so callers can still read its code with getCode.
			throw new MethodExecutionException(methodName, e.getMessage(), e);
		}
	}
}
