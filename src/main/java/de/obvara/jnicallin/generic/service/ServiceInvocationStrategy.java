/*
 * Runs a named service function for a call: callArgs decodes the raw data with the decoder
 * registered for the current call style, executes the function through ServiceTools with a shared
 * context map, and encodes the result or any caught throwable with the encoder for the result
 * style. init reads callStyle and resultStyle from the configuration; an empty value selects
 * "named" and an unknown one fails. A call whose function name does not start with "_On" runs
 * inside an automation license session, which is stopped in finally.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.jnicallin.CommonApplicationContext;
import de.obvara.jnicallin.IApplicationContext;
import de.obvara.jnicallin.JniCallinException;
import de.obvara.jnicallin.generic.AbstractInvocationStrategy;
import de.obvara.jnicallin.generic.GenericCallException;
import de.obvara.service.common.ServiceTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceInvocationStrategy extends AbstractInvocationStrategy {

	public static final String CALL_STYLE_INDEXED = "indexed";

	public static final String CALL_STYLE_NAMED = "named";

	public static final String CALL_STYLE_JSON = "json";

	public static final String RESULT_STYLE_JSON = "json";

	public static final String RESULT_STYLE_NATIVE = "native";

	public static final String RESULT_STYLE_NAMED = "named";

	private static ILogger Log = PACKAGE.Log;

	public static final String PROP_AUTOMATION = "account_automation";

	public static final String LICPROP_AUTOMATION_API = "account_automation_api";

	/**
	 * Defaults apply when init has not run, or until it sets the configured styles.
	 */
	private String callStyle = CALL_STYLE_NAMED;

	private String resultStyle = RESULT_STYLE_NAMED;

	/**
	 * One map for the lifetime of this strategy, passed to every execute call, so entries a
	 * service stores there are seen by later calls.
	 */
	private final Map<String, Object> serviceContext = new HashMap<String, Object>();

	private final ServiceCallContext context;

	public ServiceInvocationStrategy(ServiceCallContext context) {
		super();
		this.context = context;
	}

	public Object callArgs(String functionName, Object[] data)
			throws GenericCallException {
		// Decoding happens outside the try, so a decode failure propagates as GenericCallException
		// instead of being encoded as a result.
		IArgs args = createArgs(data);
		Object tenant = null;
		try {
			// Names starting with "_On" skip the license session, and a null name starts one. When
			// skipped, tenant stays null and stopAutomation is still called with null.
			if (functionName == null || !functionName.startsWith("_On")) {
				tenant = LicenseEnvironment.get().startAutomation(
						LICPROP_AUTOMATION_API);
			}
			Object result = ServiceTools.execute(functionName, args,
					getServiceContext());
			return createResult(result);
		} catch (Throwable e) {
			Log.log(Level.SEVERE, getContext().getLogPrefix()
					+ " invocation exception", e); //$NON-NLS-1$
			// Any throwable, including errors, is logged and handed to the encoder in place of a
			// result instead of being rethrown. If encoding fails here, its GenericCallException
			// leaves the method after finally runs.
			return createResult(e);
		} finally {
			LicenseEnvironment.get().stopAutomation(tenant);
		}
	}

	protected IArgs createArgs(Object[] data) throws GenericCallException {
		IServiceRequestDecoder decoder = ServiceRequestDecoder
				.lookupDecoder(getCallStyle());
		if (decoder == null) {
			// init accepts only registered styles, so this is reached only when setCallStyle has
			// stored an unregistered value.
			throw new GenericCallException("call style " + getCallStyle()
					+ " not supported");
		}
		try {
			return decoder.decode(data);
		} catch (IOException e) {
			throw new GenericCallException(e);
		}
	}

	protected Object createResult(Object result) throws GenericCallException {
		IServiceResultEncoder encoder = ServiceResultEncoder
				.lookupEncoder(getResultStyle());
		if (encoder == null) {
			throw new GenericCallException("result style " + getResultStyle()
					+ " not supported");
		}
		try {
			return encoder.encode(result);
		} catch (IOException e) {
			throw new GenericCallException(e);
		}
	}

	/**
	 * @return The call encoding style
	 */
	public String getCallStyle() {
		return callStyle;
	}

	/**
	 * @return the context
	 */
	public ServiceCallContext getContext() {
		return context;
	}

	/**
	 * @return The result transfer style
	 */
	public String getResultStyle() {
		return resultStyle;
	}

	/**
	 * 
	 * @return Service call context
	 */
	public Map<String, Object> getServiceContext() {
		return serviceContext;
	}

	@Override
	public void init(IApplicationContext applicationContext)
			throws JniCallinException {
		super.init(applicationContext);
		// we are able to read and parse special properties controlling the
		// whole context
		String callStyle = CommonApplicationContext.getConfigurationInitAttribute(
				applicationContext.getExecutionParameters(), "callStyle"); //$NON-NLS-1$
		// An empty value falls back to "named", the three known values are stored, and anything
		// else aborts init. After a successful init, the call style is one of the three registered
		// decoders.
		if (StringTools.isEmpty(callStyle)) {
			setCallStyle(CALL_STYLE_NAMED);
		} else if (CALL_STYLE_INDEXED.equals(callStyle)) {
			setCallStyle(CALL_STYLE_INDEXED);
		} else if (CALL_STYLE_NAMED.equals(callStyle)) {
			setCallStyle(CALL_STYLE_NAMED);
		} else if (CALL_STYLE_JSON.equals(callStyle)) {
			setCallStyle(CALL_STYLE_JSON);
		} else {
			throw new JniCallinException("call style " + callStyle
					+ " not supported");
		}
		String resultStyle = CommonApplicationContext.getConfigurationInitAttribute(
				applicationContext.getExecutionParameters(), "resultStyle"); //$NON-NLS-1$
		// Same scheme for results: "native", "named" and "json" are the styles the encoder
		// registry holds.
		if (StringTools.isEmpty(resultStyle)) {
			setResultStyle(RESULT_STYLE_NAMED);
		} else if (RESULT_STYLE_NATIVE.equals(resultStyle)) {
			setResultStyle(RESULT_STYLE_NATIVE);
		} else if (RESULT_STYLE_NAMED.equals(resultStyle)) {
			setResultStyle(RESULT_STYLE_NAMED);
		} else if (RESULT_STYLE_JSON.equals(resultStyle)) {
			setResultStyle(RESULT_STYLE_JSON);
		} else {
			throw new JniCallinException("result style " + resultStyle
					+ " not supported");
		}
	}

	/**
	 * Does not validate; an unknown value fails only at call time, in createArgs. setResultStyle
	 * behaves the same way for createResult.
	 */
	public void setCallStyle(String callStyle) {
		this.callStyle = callStyle;
	}

	public void setResultStyle(String resultStyle) {
		this.resultStyle = resultStyle;
	}
}
