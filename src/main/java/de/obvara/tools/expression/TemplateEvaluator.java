package de.obvara.tools.expression;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The global template evaluator: expands "${...}" through the {@link ExpressionEvaluator}.
 */
public class TemplateEvaluator extends TaggedStringEvaluator {

	/**
	 * One shared instance, so settings such as setSwallowExceptions affect every user.
	 */
	private static final TemplateEvaluator ACTIVE = new TemplateEvaluator();

	public static TemplateEvaluator get() {
		return ACTIVE;
	}

	/**
	 * Rewrites the expressions of template: an expression equal to a key of map, or starting with
	 * a key followed by ".", gets the key replaced by the mapped name. Literal text is kept.
	 */
	public static String translate(String template, Map<?, ?> map) {
		// With nothing to translate, the template is returned unchanged.
		if (template == null || map == null || map.isEmpty()) {
			return template;
		}
		List<TaggedStringNode> nodes;
		try {
			nodes = new TaggedStringParser().parse(template);
		} catch (IOException e) {
			// A template that cannot be parsed is returned unchanged.
			return template;
		}
		StringBuilder sb = new StringBuilder();
		for (TaggedStringNode node : nodes) {
			if (node instanceof TaggedStringExpression) {
				String expression = ((TaggedStringExpression) node).getExpression();
				// The first matching entry wins, so the map's iteration order decides overlapping
				// keys. For example, with a mapped to b, "${a.x}" becomes "${b.x}", while "${ab}"
				// stays unchanged.
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					String key = String.valueOf(entry.getKey());
					if (expression.equals(key)) {
						expression = String.valueOf(entry.getValue());
						break;
					}
					if (expression.startsWith(key + ".")) { //$NON-NLS-1$
						expression = entry.getValue() + expression.substring(key.length());
						break;
					}
				}
				sb.append(new TaggedStringExpression(expression).toTemplate());
			} else {
				// toTemplate re-escapes literal "${", so escapes survive the rewrite.
				sb.append(node.toTemplate());
			}
		}
		return sb.toString();
	}

	protected TemplateEvaluator() {
		super(ExpressionEvaluator.get());
	}
}
