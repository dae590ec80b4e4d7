/*
 * Receives log messages from the native library and forwards them to the package logger. It
 * declares a cdecl callback that takes an integer level and a native string and returns nothing.
 * invoke converts the level and logs the string. Native levels 0 and 1 become SEVERE, 2 becomes
 * WARN, 3 and 4 become INFO, and any other value becomes TRACE.
 */
package de.obvara.security.device.multisign.nativec;

import de.obvara.nativec.api.ICallback;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.type.NativeString;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class LoggingCallback implements ICallback {

	private static final ILogger Log = PACKAGE.Log;

	private static final Class<?>[] parameterTypes = { Integer.class, NativeString.class };

	@Override
	public Object getCallingConvention() {
		return INativeFunction.CallingConventionCdecl;
	}

	@Override
	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	@Override
	public Class<?> getReturnType() {
		return void.class;
	}

	@Override
	public Object invoke(Object[] arguments) {
		// The argument order and types follow parameterTypes: the level first, then the message.
		int logLevel = (Integer) arguments[0];
		NativeString message = (NativeString) arguments[1];
		Level jlogLevel = toJavaLogLevel(logLevel);
		Log.log(jlogLevel, message.stringValue());
		return null;
	}

	private Level toJavaLogLevel(int logLevel) {
		switch (logLevel) {
		case 0:
			return Level.SEVERE;
		case 1:
			return Level.SEVERE;
		case 2:
			return Level.WARN;
		case 3:
			return Level.INFO;
		case 4:
			return Level.INFO;
		default:
			return Level.TRACE;
		}
	}
}
