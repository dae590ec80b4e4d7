/*
 * Resolves "home" to the absolute base dir of whichever MailetEnvironment is active at evaluation
 * time, so a later MailetEnvironment.set takes effect; other names throw.
 */
package de.obvara.mailet.common;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class MailetEnvironmentResolver implements IStringEvaluator {

	public Object evaluate(String name, IArgs args) throws EvaluationException {
		if ("home".equals(name)) { //$NON-NLS-1$
			return MailetEnvironment.get().getFileEnvironment().getBaseDir()
					.getAbsolutePath();
		}
		throw new EvaluationException("can't evaluate '" + name + "'");
	}

}
