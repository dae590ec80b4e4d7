/*
 * Resolves a name against request parameters in the same order: the whole name, then the head with
 * the tail navigated on its value, otherwise EvaluationException. getParameter gives only the
 * first value of a parameter that has several.
 */
package de.obvara.servlet.common;

import javax.servlet.ServletRequest;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves the parameters of a servlet request by name ("params.name").
 */
public class ServletRequestParamsResolver implements IStringEvaluator {

	private final ServletRequest request;

	public ServletRequestParamsResolver(ServletRequest request) {
		this.request = request;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// An empty name yields the whole parameter map, with a String array for each parameter.
		if (expression == null || expression.isEmpty()) {
			return request.getParameterMap();
		}
		String value = request.getParameter(expression);
		if (value != null) {
			return value;
		}
		String head = ExpressionTools.head(expression);
		value = request.getParameter(head);
		if (value == null) {
			throw new EvaluationException("no request parameter '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ExpressionTools.navigate(value, ExpressionTools.tail(expression), args);
	}
}
