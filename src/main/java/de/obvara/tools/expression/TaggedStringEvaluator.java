package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Expands templates: literal text is kept, each "${expression}" is replaced by its value. An
 * expression is resolved first in the arguments given, then by the decorated evaluators in
 * order. "${js:script}" runs script with JavaScript (Rhino); its free names resolve the same
 * way. "${name:d}" writes the value of name (a Date or milliseconds) as a date; "${name:?flag}"
 * (name may be a quoted text) writes it only when the argument flag is true; "${name:#formatTitle}"
 * writes the value of name (a document title) fit for a file name. When exceptions
 * are swallowed (the default), an expression that can not be resolved stays in the result as
 * written.
 */
public class TaggedStringEvaluator implements IStringEvaluator {

	public static final String PREFIX_SCRIPT = "js:"; //$NON-NLS-1$

	public static TaggedStringEvaluator decorate(IStringEvaluator... evaluators) {
		return new TaggedStringEvaluator(evaluators);
	}

	private final IStringEvaluator[] evaluators;

	private boolean swallowExceptions = true;

	public TaggedStringEvaluator(IStringEvaluator... evaluators) {
		super();
		this.evaluators = evaluators == null ? new IStringEvaluator[0] : evaluators.clone();
	}

	@Override
	public Object evaluate(String template, IArgs args) throws EvaluationException {
		if (template == null) {
			return null;
		}
		// Without "${" there is nothing to expand, and parsing is skipped.
		if (template.indexOf("${") < 0) { //$NON-NLS-1$
			return template;
		}
		List<TaggedStringNode> nodes;
		try {
			nodes = new TaggedStringParser().parse(template);
		} catch (IOException e) {
			// An unclosed "${" leaves the whole template unchanged.
			if (isSwallowExceptions()) {
				return template;
			}
			throw new EvaluationException(e.getMessage(), e);
		}
		StringBuilder sb = new StringBuilder();
		for (TaggedStringNode node : nodes) {
			if (node instanceof TaggedStringExpression) {
				String expression = ((TaggedStringExpression) node).getExpression();
				try {
					Object value = evaluateExpression(expression, args);
					// A null value writes nothing.
					if (value != null) {
						sb.append(value);
					}
				} catch (EvaluationException e) {
					if (!isSwallowExceptions()) {
						throw e;
					}
					sb.append(node.toTemplate());
				} catch (RuntimeException e) {
					if (!isSwallowExceptions()) {
						throw new EvaluationException("can't evaluate '" + expression + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					sb.append(node.toTemplate());
				}
			} else {
				// getText gives the unescaped text; toTemplate would write "${" as "$${".
				sb.append(((TaggedStringLiteral) node).getText());
			}
		}
		return sb.toString();
	}

	/**
	 * The value of a single expression (without "${" and "}").
	 */
	public Object evaluateExpression(String expression, final IArgs args) throws EvaluationException {
		String trimmed = expression.trim();
		if (trimmed.startsWith(PREFIX_SCRIPT)) {
			// Free names in the script resolve with the outer args.
			return ScriptEvaluator.evaluate(trimmed.substring(PREFIX_SCRIPT.length()), new IStringEvaluator() {
				@Override
				public Object evaluate(String name, IArgs innerArgs) throws EvaluationException {
					return resolve(name, args);
				}
			}, args);
		}
		// The flag follows the last ":?", and a name must precede it. For example,
		// "\"draft\":?isDraft" writes draft only when the argument isDraft is Boolean.TRUE or the
		// text "true".
		int flag = trimmed.lastIndexOf(":?"); //$NON-NLS-1$
		if (flag > 0) {
			// "name:?flag": the value only when the argument flag is true, else nothing
			Object value = args == null ? null : args.get(trimmed.substring(flag + 2));
			if (!Boolean.TRUE.equals(value) && !"true".equals(value)) { //$NON-NLS-1$
				return null;
			}
			// The remaining name then goes through the ":#formatTitle", plain and ":d" handling
			// below.
			trimmed = trimmed.substring(0, flag).trim();
			if (trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
				return trimmed.substring(1, trimmed.length() - 1);
			}
		}
		if (trimmed.endsWith(":#formatTitle")) { //$NON-NLS-1$
			// "name:#formatTitle": the title without characters file names can not hold, empty without one
			Object title;
			try {
				// 13 is the length of ":#formatTitle". A title that cannot be resolved gives empty
				// text, never an error.
				title = resolve(trimmed.substring(0, trimmed.length() - 13).trim(), args);
			} catch (EvaluationException e) {
				title = null;
			}
			// For example, "a/b: c" becomes "a_b_ c".
			return title == null ? "" : String.valueOf(title).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// ":d" is tried only after the whole name fails, so a value actually named with a ":d"
		// ending wins.
		try {
			return resolve(trimmed, args);
		} catch (EvaluationException e) {
			// "name:d": the value of name (a Date or milliseconds) as a date fit for file names
			if (!trimmed.endsWith(":d")) { //$NON-NLS-1$
				throw e;
			}
			// 2 is the length of ":d".
			return new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss_SSS").format(resolve(trimmed.substring(0, trimmed.length() - 2), args)); //$NON-NLS-1$
		}
	}

	public IStringEvaluator[] getEvaluators() {
		return evaluators.clone();
	}

	public boolean isSwallowExceptions() {
		return swallowExceptions;
	}

	protected Object resolve(String expression, IArgs args) throws EvaluationException {
		// Arguments come first: an exact key, then the first segment navigated. For example,
		// "user.name" with an argument "user" reads name on that value.
		if (args != null) {
			if (args.isDefined(expression)) {
				return args.get(expression);
			}
			String head = ExpressionTools.head(expression);
			if (args.isDefined(head)) {
				return ExpressionTools.navigate(args.get(head), ExpressionTools.tail(expression), args);
			}
		}
		return ExpressionTools.evaluateFirst(evaluators, expression, args);
	}

	public void setSwallowExceptions(boolean swallowExceptions) {
		this.swallowExceptions = swallowExceptions;
	}
}
