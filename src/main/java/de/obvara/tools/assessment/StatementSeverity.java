/*
 * Six statement severities built on the enumeration support, with OK marked as the default. The
 * is-methods compare by identity against these constants.
 */
package de.obvara.tools.assessment;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class StatementSeverity extends EnumItem {
	public static final EnumMeta META = getMeta(StatementSeverity.class);

	public static final StatementSeverity UNDERCONSTRUCTION = new StatementSeverity(
	/* name = */"construction",
	/* label = */"Under construction");

	public static final StatementSeverity NONE = new StatementSeverity(
	/* name = */"unkown",
	/* label = */"None");

	public static final StatementSeverity OK = new StatementSeverity(
	/* name = */"ok",
	/* label = */"OK");

	public static final StatementSeverity INFORMATION = new StatementSeverity(
	/* name = */"information",
	/* label = */"Information");

	public static final StatementSeverity WARNING = new StatementSeverity(
	/* name = */"warning",
	/* label = */"Warning");

	public static final StatementSeverity ERROR = new StatementSeverity(
	/* name = */"error",
	/* label = */"Error");

	static {
		// Runs after every constant above is built, so OK already exists when it is marked as the
		// default.
		OK.setDefault();
	}

	protected StatementSeverity(String name, String label) {
		super(name, label);
	}

	public boolean isInformation() {
		return this == INFORMATION;
	}

	public boolean isWarning() {
		return this == WARNING;
	}

	public boolean isError() {
		// Only ERROR counts as an error; Statement relies on this to decide which statements need
		// fixes and can show fixed icons.
		return this == ERROR;
	}

	public boolean isOK() {
		return this == OK;
	}

	public boolean isUnderConstruction() {
		return this == UNDERCONSTRUCTION;
	}

	public boolean isNone() {
		return this == NONE;
	}

}
