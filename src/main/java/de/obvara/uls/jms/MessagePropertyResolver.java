/*
 * Resolves an expression by reading the wrapped message's string property of that name, ignoring
 * the arguments.
 */
package de.obvara.uls.jms;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A variable resolver for JMS message properties.
 *
 */
public class MessagePropertyResolver implements IStringEvaluator {

	private Message message;

	public MessagePropertyResolver(final Message message) {
		super();
		this.message = message;
	}

	@Override
	public Object evaluate(
			final String expression,
			final IArgs args) throws EvaluationException {
		String result;
		try {
			result = message.getStringProperty(expression);
		} catch (final JMSException e) {
			// A JMS failure becomes an EvaluationException that names the expression.
			throw new EvaluationException("cannot evaluate: " + expression, e); //$NON-NLS-1$
		}
		// An absent property yields "" rather than null, and values are trimmed, so " a.txt "
		// becomes "a.txt".
		return result == null ? "" : result.trim(); //$NON-NLS-1$
	}

}
