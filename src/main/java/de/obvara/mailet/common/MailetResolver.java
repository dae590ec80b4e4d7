/*
 * Resolves "name" to the mailet's configured name, read from its MailetConfig at each evaluation;
 * any other name raises an EvaluationException.
 */
package de.obvara.mailet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import org.apache.mailet.Mailet;

public class MailetResolver implements IStringEvaluator {

	private Mailet mailet;

	public MailetResolver(Mailet mailet) {
		super();
		this.mailet = mailet;
	}

	public Object evaluate(String name, IArgs args) throws EvaluationException {
		if ("name".equals(name)) { //$NON-NLS-1$
			return mailet.getMailetConfig().getMailetName();
		}
		throw new EvaluationException("can't evaluate '" + name + "'");
	}

}
