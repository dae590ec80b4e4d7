/*
 * Splits a template in one left-to-right pass into literal and expression nodes. Adjacent literal
 * characters are merged into one node, and an IOException is thrown when an expression's braces
 * never close.
 */
package de.obvara.tools.expression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a template into literal text and "${...}" expressions. Braces inside an expression nest;
 * "$${" stands for a literal "${".
 */
public class TaggedStringParser {

	public List<TaggedStringNode> parse(String template) throws IOException {
		List<TaggedStringNode> nodes = new ArrayList<TaggedStringNode>();
		if (template == null) {
			return nodes;
		}
		StringBuilder literal = new StringBuilder();
		int length = template.length();
		int i = 0;
		while (i < length) {
			char c = template.charAt(i);
			// Checked before the plain "${" case so that "$${" becomes a literal "${"; for
			// example, "a$${b}" yields the single literal "a${b}".
			if (c == '$' && template.startsWith("$${", i)) { //$NON-NLS-1$
				literal.append("${"); //$NON-NLS-1$
				i += 3;
				continue;
			}
			if (c == '$' && i + 1 < length && template.charAt(i + 1) == '{') {
				// A depth count keeps nested braces inside the expression: for "${a{b}c}" depth
				// goes 1, 2, 1, 0, j ends just past the last brace, and the expression is "a{b}c".
				int depth = 1;
				int j = i + 2;
				while (j < length && depth > 0) {
					char d = template.charAt(j);
					if (d == '{') {
						depth++;
					} else if (d == '}') {
						depth--;
					}
					j++;
				}
				if (depth > 0) {
					throw new IOException("unclosed expression at " + i + " in '" + template + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				// Pending literal text is flushed first so the nodes keep template order.
				if (literal.length() > 0) {
					nodes.add(new TaggedStringLiteral(literal.toString()));
					literal.setLength(0);
				}
				nodes.add(new TaggedStringExpression(template.substring(i + 2, j - 1)));
				i = j;
				continue;
			}
			literal.append(c);
			i++;
		}
		if (literal.length() > 0) {
			nodes.add(new TaggedStringLiteral(literal.toString()));
		}
		return nodes;
	}
}
