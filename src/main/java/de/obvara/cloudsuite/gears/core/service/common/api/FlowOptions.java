package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.string.Converter;

/**
 * Define generic options for all flows and activities. These options are
 * supplied by the request or created by a flow or activity itself and are
 * evaluated wherever the information is needed. This should always have a
 * private accessor method using the general option methods and work with
 * default values if the option is not found in the {@link IOptionSupport}
 * (i.e. not supplied by a request or general system environment).
 * 
 */
public final class FlowOptions {

	/**
	 * If present on a request, enforce asynchronous processing
	 */
	public static final String ASYNCH = "asynch"; //$NON-NLS-1$

	/**
	 * The URL to use for callbacks.
	 */
	public static final String CALLBACK = "callback"; //$NON-NLS-1$

	/**
	 * An explicitly stated principal that takes precendence over any
	 * authenticating principal. You should make sure that this can only be done
	 * with appropriate rights (e.g. special domain administrator rights)
	 */
	public static final String PRINCIPAL = "principal"; //$NON-NLS-1$

	/**
	 * If present: provide the client with an optional restricted identification
	 * only instead of a hard identification.
	 */
	public static final String RESTRICTED_IDENTIFICATION = "restrictedIdentification"; //$NON-NLS-1$

	/**
	 * A null option holder yields null, so callers need no separate check. A non-string value
	 * under the key fails with a ClassCastException.
	 */
	public static String getCallback(IOptionSupport supported) {
		if (supported == null) {
			return null;
		}
		return (String) supported.getOption(FlowOptions.CALLBACK);
	}

	/**
	 * Returns the raw option value, whatever type the request supplied, or null when the holder or
	 * option is absent.
	 */
	public static Object getPrincipal(IOptionSupport supported) {
		if (supported == null) {
			return null;
		}
		return supported.getOption(FlowOptions.PRINCIPAL);
	}

	/**
	 * Like the callback accessor, a non-string value stored under the key fails the cast.
	 */
	public static String getRestrictedIdentification(IOptionSupport supported) {
		if (supported == null) {
			return null;
		}
		return (String) supported.getOption(FlowOptions.RESTRICTED_IDENTIFICATION);
	}

	/**
	 * Accepts a Boolean or a string that the converter reads as a boolean, defaulting to false. A
	 * missing holder, a missing option, or any other type means synchronous processing.
	 */
	public static boolean isAsynch(IOptionSupport supported) {
		if (supported == null) {
			return false;
		}
		Object activityAsynchObj = supported.getOption(FlowOptions.ASYNCH);
		if (activityAsynchObj == null) {
			return false;
		}
		if (activityAsynchObj instanceof Boolean) {
			return (Boolean) activityAsynchObj;
		}
		if (activityAsynchObj instanceof String) {
			// An unparseable string falls back to false instead of throwing.
			return Converter.asBoolean((String) activityAsynchObj, false);
		}
		return false;
	}

	/**
	 * The setters do not guard against a null holder the way the getters do, so a null argument
	 * throws.
	 */
	public static void setAsynch(IOptionSupport supported, boolean asynch) {
		supported.setOption(FlowOptions.ASYNCH, asynch);
	}

	public static void setCallback(IOptionSupport supported, String callback) {
		supported.setOption(FlowOptions.CALLBACK, callback);
	}

	public static void setPrincipal(IOptionSupport supported, Object principal) {
		supported.setOption(FlowOptions.PRINCIPAL, principal);
	}

	public static void setRestrictedIdentification(IOptionSupport supported,
			String restrictedIdentification) {
		supported.setOption(FlowOptions.RESTRICTED_IDENTIFICATION, restrictedIdentification);
	}

	private FlowOptions() {
	}

}
