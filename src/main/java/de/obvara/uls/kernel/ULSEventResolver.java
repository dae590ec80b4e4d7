package de.obvara.uls.kernel;

import de.obvara.tools.expression.ContainerResolver;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves "params", "attributes" and "request" of an event's request for templates; any other
 * name is a parameter of the request.
 */
public class ULSEventResolver extends ContainerResolver {

	private final ULSEvent event;

	public ULSEventResolver(ULSEvent event) {
		super();
		this.event = event;
	}

	@Override
	protected Object basicEvaluate(String expression, IArgs args) throws EvaluationException {
		if ("params".equals(expression)) {
			// Calling getRequest creates the request if it does not exist yet.
			return event.getRequest().createRequestParamsResolver();
		}
		if ("attributes".equals(expression)) {
			return event.getRequest().createRequestAttributesResolver();
		}
		if ("request".equals(expression)) {
			return event.getRequest().createRequestResolver();
		}
		// any other name is a parameter of the event ("${event.FILENAME}" as "${event.params.FILENAME}")
		Object params = event.getRequest().createRequestParamsResolver();
		if (params instanceof IStringEvaluator) {
			return ((IStringEvaluator) params).evaluate(expression, args);
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-2$ //$NON-NLS-1$
	}
}
