/*
 * Resolves names on a servlet. It tries the whole name as an init parameter, then the head as an
 * init parameter with the tail navigated on its value, then name for the servlet name. Anything
 * left is read as a property of the servlet by reflection.
 */
package de.obvara.servlet.common;

import javax.servlet.GenericServlet;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves names of a servlet: an init parameter, else "name" (the servlet name), else a property
 * of the servlet.
 */
public class ServletResolver implements IStringEvaluator {

	private final GenericServlet servlet;

	public ServletResolver(GenericServlet servlet) {
		this.servlet = servlet;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isEmpty()) {
			return servlet;
		}
		String head = ExpressionTools.head(expression);
		String tail = ExpressionTools.tail(expression);
		// These lookups go through the servlet config, so without one only reflection is tried.
		if (servlet.getServletConfig() != null) {
			String value = servlet.getInitParameter(expression);
			if (value != null) {
				return value;
			}
			value = servlet.getInitParameter(head);
			if (value != null) {
				return ExpressionTools.navigate(value, tail, args);
			}
			// An init parameter called name wins over the servlet name, because it is checked
			// first.
			if ("name".equals(head)) { //$NON-NLS-1$
				return ExpressionTools.navigate(servlet.getServletName(), tail, args);
			}
		}
		return new ReflectiveResolver(servlet).evaluate(expression, args);
	}
}
