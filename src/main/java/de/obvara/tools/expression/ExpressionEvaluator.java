package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.io.File;

/**
 * The global expression evaluator. Roots: "system" ({@link SystemResolver}), "properties"
 * (system properties), "environment" (basedir, workingdir, profiledir, tempdir); more can be
 * added with {@link #put(String, Object)}. Names no root knows are looked up in the evaluation
 * arguments and then in the evaluators attached to the current thread.
 */
public class ExpressionEvaluator extends MapResolver {

	private static final ExpressionEvaluator ACTIVE = new ExpressionEvaluator();

	public static ExpressionEvaluator get() {
		return ACTIVE;
	}

	protected ExpressionEvaluator() {
		super(true);
		put("system", new SystemResolver()); //$NON-NLS-1$
		put("properties", new PropertiesResolver()); //$NON-NLS-1$
		MapResolver environment = new MapResolver();
		environment.put("basedir", new File(System.getProperty("user.dir")).getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		environment.put("workingdir", new File(System.getProperty("user.dir")).getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		environment.put("profiledir", new File(System.getProperty("user.home")).getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		environment.put("tempdir", new File(System.getProperty("java.io.tmpdir")).getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		put("environment", environment); //$NON-NLS-1$
		setExceptionResolver(new ThreadContextAwareResolver());
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression != null && expression.trim().startsWith(TaggedStringEvaluator.PREFIX_SCRIPT)) {
			return ScriptEvaluator.evaluate(expression.trim().substring(TaggedStringEvaluator.PREFIX_SCRIPT.length()), this, args);
		}
		return super.evaluate(expression, args);
	}
}
