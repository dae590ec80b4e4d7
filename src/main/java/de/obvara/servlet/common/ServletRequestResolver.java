package de.obvara.servlet.common;

import javax.servlet.ServletRequest;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves the properties of a servlet request ("request.remoteAddr", ...); "id" is the request
 * id the ULS servlets number their requests with, "params" and "attributes" lead to the
 * parameters and attributes.
 */
public class ServletRequestResolver implements IStringEvaluator {

	public static final String ATTR_REQUESTID = "de.obvara.uls.requestid"; //$NON-NLS-1$

	private final ServletRequest request;

	public ServletRequestResolver(ServletRequest request) {
		this.request = request;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isEmpty()) {
			return request;
		}
		String head = ExpressionTools.head(expression);
		String tail = ExpressionTools.tail(expression);
		// id, params and attributes are reserved heads; they are checked before the request's own
		// properties, which the reflective fallback reads.
		if ("id".equals(head)) { //$NON-NLS-1$
			Object id = request.getAttribute(ATTR_REQUESTID);
			if (id == null) {
				// Without a stored request id, the identity hash is used instead. It stays the
				// same for this request object but need not be unique across requests.
				id = String.valueOf(System.identityHashCode(request));
			}
			return ExpressionTools.navigate(id, tail, args);
		}
		if ("params".equals(head)) { //$NON-NLS-1$
			// The tail may be empty, which yields the whole parameter map.
			return new ServletRequestParamsResolver(request).evaluate(tail, args);
		}
		if ("attributes".equals(head)) { //$NON-NLS-1$
			return new ServletRequestAttributesResolver(request).evaluate(tail, args);
		}
		return new ReflectiveResolver(request).evaluate(expression, args);
	}
}
