/*
 * Base for mailets that share one template evaluator, built lazily on first use. It chains a
 * resolver exposing the mailet, its context and the application environment with the global
 * expression evaluator.
 */
package de.obvara.mailet.common;

import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.yalf.api.ILogger;

import org.apache.mailet.base.GenericMailet;

public abstract class CommonMailet extends GenericMailet {
	private static ILogger Log = PACKAGE.Log;

	private IStringEvaluator templateEvaluator;

	public CommonMailet() {
		super();
	}

	protected MapResolver createExpressionEvaluator() {
		// The resolver roots are named mailet, context and app. getMailetContext is called at the
		// moment this runs, not each time a value is resolved.
		MapResolver resolver = new MapResolver(true);
		resolver.put("mailet", new MailetResolver(this));
		resolver.put("context", new MailetContextResolver(getMailetContext()));
		resolver.put("app", new MailetEnvironmentResolver());
		return resolver;
	}

	protected IStringEvaluator createTemplateEvaluator() {
		return TaggedStringEvaluator.decorate(
                new IStringEvaluator[]{createExpressionEvaluator(),
                ExpressionEvaluator.get()});
	}

	/**
	 * The reusable template evaluator for repeated usage.
	 * 
	 * @return The reusable template evaluator for resource entry templates.
	 */
	public IStringEvaluator getTemplateEvaluator() {
		// The evaluator is built on the first call and cached afterwards; this check is
		// unsynchronized.
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

}
