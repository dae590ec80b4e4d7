package com.rentatix.report.renderer;

import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JavaScript template (.jst): text with embedded script. <code>&lt;% code %&gt;</code> runs
 * code, <code>&lt;%= expression %&gt;</code> writes the expression's value, everything else is
 * written as it is. The template runs on Rhino with the given variables and the function
 * <code>out(value)</code>.
 */
public class JSTemplate {

	/**
	 * The script the template text stands for.
	 */
	public static String compile(String template) {
		StringBuilder script = new StringBuilder();
		int pos = 0;
		// Text before, between and after the tags becomes out("...") calls, in the order of the
		// template.
		while (pos < template.length()) {
			int start = template.indexOf("<%", pos); //$NON-NLS-1$
			if (start < 0) {
				appendText(script, template.substring(pos));
				break;
			}
			appendText(script, template.substring(pos, start));
			int end = template.indexOf("%>", start + 2); //$NON-NLS-1$
			if (end < 0) {
				// A <% without a closing %> fails; a stray %> outside tags is written as plain
				// text.
				throw new IllegalArgumentException("unterminated <% at " + start); //$NON-NLS-1$
			}
			String code = template.substring(start + 2, end);
			// For example "<%= a %>" becomes "out( a );".
			if (code.startsWith("=")) { //$NON-NLS-1$
				script.append("out(").append(code.substring(1)).append(");\n"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!code.startsWith("--")) { //$NON-NLS-1$
				script.append(code).append('\n');
			}
			pos = end + 2;
		}
		return script.toString();
	}

	private static void appendText(StringBuilder script, String text) {
		if (text.isEmpty()) {
			return;
		}
		script.append("out(\""); //$NON-NLS-1$
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\':
				script.append("\\\\"); //$NON-NLS-1$
				break;
			case '"':
				script.append("\\\""); //$NON-NLS-1$
				break;
			case '\n':
				script.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				script.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				script.append("\\t"); //$NON-NLS-1$
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					script.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					script.append(c);
				}
			}
		}
		script.append("\");\n"); //$NON-NLS-1$
	}

	/**
	 * The template's output.
	 */
	public static String render(Reader template, String name, Map<String, Object> variables, IArgs args)
			throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		int n;
		// The whole template is read before it is compiled.
		while ((n = template.read(buffer)) > 0) {
			text.append(buffer, 0, n);
		}
		final StringBuilder output = new StringBuilder();
		Context cx = Context.enter();
		try {
			ScriptableObject scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "__out", Context.javaToJS(output, scope)); //$NON-NLS-1$
			// Defined before the variables are set, so a variable named "out" or "__out" replaces
			// it.
			cx.evaluateString(scope,
					"function out(v) { if (v !== undefined && v !== null) __out.append(String(v)); }", //$NON-NLS-1$
					"jst", 1, null); //$NON-NLS-1$
			if (variables != null) {
				for (Map.Entry<String, Object> entry : variables.entrySet()) {
					ScriptableObject.putProperty(scope, entry.getKey(), Context.javaToJS(entry.getValue(), scope));
				}
			}
			if (args != null) {
				ScriptableObject.putProperty(scope, "args", Context.javaToJS(args, scope)); //$NON-NLS-1$
			}
			cx.evaluateString(scope, compile(text.toString()), name, 1, null);
		} finally {
			// Each Context.enter needs its Context.exit, also when the script throws.
			Context.exit();
		}
		return output.toString();
	}

	private JSTemplate() {
	}
}
