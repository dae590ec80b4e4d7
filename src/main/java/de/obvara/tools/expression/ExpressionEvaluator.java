package de.obvara.tools.expression;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.functor.IArgs;

import java.io.File;

/**
 * The global expression evaluator. Roots: "system" ({@link SystemResolver}), "properties"
 * (system properties), "environment" (basedir, workingdir, profiledir, tempdir of the file
 * environment); more can be
 * added with {@link #put(String, Object)}. Names no root knows are looked up in the evaluation
 * arguments and then in the evaluators attached to the current thread.
 */
public class ExpressionEvaluator extends MapResolver {

	private static final ExpressionEvaluator ACTIVE = new ExpressionEvaluator();

	public static ExpressionEvaluator get() {
		return ACTIVE;
	}

	protected ExpressionEvaluator() {
		// True: names no root knows are looked up in the evaluation args before the
		// thread-attached evaluators are asked.
		super(true);
		put("system", new SystemResolver()); //$NON-NLS-1$
		put("properties", new PropertiesResolver()); //$NON-NLS-1$
		put("environment", new ContainerResolver() { //$NON-NLS-1$
			@Override
			protected Object basicEvaluate(String name, IArgs args) throws EvaluationException {
				IFileEnvironment environment = FileEnvironment.get();
				File dir;
				if ("basedir".equals(name)) { //$NON-NLS-1$
					dir = environment.getBaseDir();
				} else if ("workingdir".equals(name)) { //$NON-NLS-1$
					dir = environment.getWorkingDir();
				} else if ("profiledir".equals(name)) { //$NON-NLS-1$
					dir = environment.getProfileDir();
				} else if ("tempdir".equals(name)) { //$NON-NLS-1$
					dir = environment.getTempDir();
				} else {
					// Only the single segment arrives here, so the "environment." prefix is added
					// back for the message.
					throw new EvaluationException("can't evaluate 'environment." + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// A directory the environment does not have resolves to null instead of failing.
				return dir == null ? null : dir.getAbsolutePath();
			}
		});
		// The last fallback, for names that neither a root nor the args resolve.
		setExceptionResolver(new ThreadContextAwareResolver());
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		// A script-prefixed expression bypasses the roots entirely. Surrounding blanks are trimmed
		// both for the prefix check and for the script text.
		if (expression != null && expression.trim().startsWith(TaggedStringEvaluator.PREFIX_SCRIPT)) {
			return ScriptEvaluator.evaluate(expression.trim().substring(TaggedStringEvaluator.PREFIX_SCRIPT.length()), this, args);
		}
		return super.evaluate(expression, args);
	}
}
