/*
 * Resolves a name against request attributes: the whole name first, otherwise the head's attribute
 * with the tail navigated on it. A missing head attribute raises EvaluationException; there is no
 * reflective fallback.
 */
package de.obvara.servlet.common;

import javax.servlet.ServletRequest;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves the attributes of a servlet request by name ("attributes.name"); dotted names are
 * tried whole first.
 */
public class ServletRequestAttributesResolver implements IStringEvaluator {

	private final ServletRequest request;

	public ServletRequestAttributesResolver(ServletRequest request) {
		this.request = request;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// An empty or null expression yields the request itself.
		if (expression == null || expression.isEmpty()) {
			return request;
		}
		// Trying the whole name first lets attribute names that contain dots resolve directly.
		Object value = request.getAttribute(expression);
		if (value != null) {
			return value;
		}
		String head = ExpressionTools.head(expression);
		value = request.getAttribute(head);
		if (value == null) {
			throw new EvaluationException("no request attribute '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ExpressionTools.navigate(value, ExpressionTools.tail(expression), args);
	}
}
