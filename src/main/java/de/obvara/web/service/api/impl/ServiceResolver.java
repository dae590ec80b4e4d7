package de.obvara.web.service.api.impl;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves names of a SOAP service in expressions: "clientId" (the caller), "realPath" (the real
 * path of the web application root), "context" (the web service context), else a property of the
 * service.
 */
public class ServiceResolver implements IStringEvaluator {

	private final ServiceImpl service;

	public ServiceResolver(ServiceImpl service) {
		this.service = service;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// No name resolves to the service itself.
		if (expression == null || expression.isEmpty()) {
			return service;
		}
		// Only the first segment picks the case below. The rest is navigated on the value chosen.
		String head = ExpressionTools.head(expression);
		String tail = ExpressionTools.tail(expression);
		if ("clientId".equals(head)) { //$NON-NLS-1$
			return ExpressionTools.navigate(service.getClientId(), tail, args);
		}
		if ("realPath".equals(head)) { //$NON-NLS-1$
			// "/" asks for the real path of the web application root.
			return ExpressionTools.navigate(service.getRealPath("/"), tail, args); //$NON-NLS-1$
		}
		if ("context".equals(head)) { //$NON-NLS-1$
			return ExpressionTools.navigate(service.getWebServiceContext(), tail, args);
		}
		// Any other name goes, tail included, to a reflective lookup on the service. A service
		// property named clientId, realPath or context is never reached this way.
		return new ReflectiveResolver(service).evaluate(expression, args);
	}
}
