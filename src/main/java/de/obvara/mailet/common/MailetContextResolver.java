/*
 * String evaluator that resolves only "basedir", and to an empty string; any other name raises an
 * EvaluationException, and the args are ignored.
 */
package de.obvara.mailet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import org.apache.mailet.MailetContext;

public class MailetContextResolver implements IStringEvaluator {

	private MailetContext context;

	public MailetContextResolver(MailetContext context) {
		super();
		this.context = context;
	}

	public Object evaluate(String name, IArgs args) throws EvaluationException {
		if ("basedir".equals(name)) {
			return ""; //$NON-NLS-1$
		}
		throw new EvaluationException("can't evaluate '" + name + "'");
	}

}
