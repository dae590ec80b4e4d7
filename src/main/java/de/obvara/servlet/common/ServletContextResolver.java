/*
 * Looks a name up in a servlet context in a fixed order. It tries the whole name as an init
 * parameter and then as an attribute, then realPath, then the head as an init parameter or
 * attribute with the tail navigated on its value. Anything left is read as a property of the
 * context by reflection.
 */
package de.obvara.servlet.common;

import javax.servlet.ServletContext;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves names in a servlet context: an init parameter, else an attribute, else a property of
 * the context ("context.servletContextName", "context.realPath" is the root's real path).
 */
public class ServletContextResolver implements IStringEvaluator {

	private final ServletContext context;

	public ServletContextResolver(ServletContext context) {
		this.context = context;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// An empty or null expression yields the context itself, even when the context is null.
		if (expression == null || expression.isEmpty()) {
			return context;
		}
		if (context == null) {
			throw new EvaluationException("no servlet context for '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Whole-name matches are checked before the head lookups, so an init parameter literally
		// named realPath.x shadows the realPath branch.
		String value = context.getInitParameter(expression);
		if (value != null) {
			return value;
		}
		Object attribute = context.getAttribute(expression);
		if (attribute != null) {
			return attribute;
		}
		String head = ExpressionTools.head(expression);
		String tail = ExpressionTools.tail(expression);
		if ("realPath".equals(head)) { //$NON-NLS-1$
			return ExpressionTools.navigate(context.getRealPath("/"), tail, args); //$NON-NLS-1$
		}
		value = context.getInitParameter(head);
		if (value != null) {
			return ExpressionTools.navigate(value, tail, args);
		}
		attribute = context.getAttribute(head);
		if (attribute != null) {
			return ExpressionTools.navigate(attribute, tail, args);
		}
		return new ReflectiveResolver(context).evaluate(expression, args);
	}
}
