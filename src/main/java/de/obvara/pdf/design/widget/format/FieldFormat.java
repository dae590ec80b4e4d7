package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDAdditionalActions;

/**
 * The format of a text field as its format action (/AA /F) sets it with the Acrobat format
 * functions: "number", "percent", "date", "time", "special", "custom" (other script) or ""
 * (none), with the arguments of the call.
 */
public class FieldFormat {

	/**
	 * The format of <code>field</code>.
	 */
	public static FieldFormat createFromField(PDAcroFormField field) {
		PDAdditionalActions actions = field == null ? null : field.getAdditionalActions();
		PDAction action = actions == null ? null : actions.getAction(PDAdditionalActions.CN_trigger_F);
		// No format action, or one that is not JavaScript, means no format.
		if (!(action instanceof PDActionJavaScript)) {
			return new FieldFormat("", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String script = ((PDActionJavaScript) action).getJavaScript();
		if (script == null || script.trim().isEmpty()) {
			return new FieldFormat("", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Checked in this order, and the first function found anywhere in the script wins.
		String[][] functions = { { "AFNumber_Format", "number" }, { "AFPercent_Format", "percent" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "AFDate_Format", "date" }, { "AFTime_Format", "time" }, { "AFSpecial_Format", "special" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (String[] function : functions) {
			int index = script.indexOf(function[0]);
			if (index >= 0) {
				// Arguments are the text up to the first ')' after the name: AFNumber_Format(2, 0)
				// gives "2, 0".
				int open = script.indexOf('(', index);
				int close = open < 0 ? -1 : script.indexOf(')', open);
				// Without brackets the arguments are empty.
				String args = open < 0 || close < 0 ? "" : script.substring(open + 1, close).trim(); //$NON-NLS-1$
				return new FieldFormat(function[1], args);
			}
		}
		// Any other script is kept whole as the arguments of "custom".
		return new FieldFormat("custom", script); //$NON-NLS-1$
	}

	private final String type;

	private final String arguments;

	public FieldFormat(String type, String arguments) {
		this.type = type;
		this.arguments = arguments;
	}

	/**
	 * The arguments of the format function call (the script for "custom").
	 */
	public String getArguments() {
		return arguments;
	}

	/**
	 * The format type, never null.
	 */
	public String getType() {
		return type;
	}
}
